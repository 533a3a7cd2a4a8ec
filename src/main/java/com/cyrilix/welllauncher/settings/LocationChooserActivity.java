/*
 * Lets the user search for a city and choose it as the weather location. On creation it commits
 * "WEATHER_MY_POS" as true, so leaving without a choice keeps weather for the current position.
 * The Enter key, the IME search or done action, the right drawable and the error retry button each
 * call locationLoaderExecute, which passes the search text to LocationSearchManager and handles
 * the error codes it returns at once. Results then arrive through the LocationLoaderListener set
 * here, which drives the adapter and the EmptyLayout states. Picking a city stores its WOEID,
 * flags a weather change, returns to SettingsActivity and finishes, and onPause passes the changes
 * to MainActivity.
 */
package com.cyrilix.welllauncher.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kanak.emptylayout.EmptyLayout;
import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.adapters.LocationListAdapter;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.items.Location;
import com.cyrilix.welllauncher.libs.DrawableClickListener;
import com.cyrilix.welllauncher.libs.DrawableEditText;
import com.cyrilix.welllauncher.managers.LocationSearchManager;
import com.cyrilix.welllauncher.managers.listeners.LocationLoaderListener;

import java.util.ArrayList;

public class LocationChooserActivity extends Activity {

	DrawableEditText editSearch;
	ListView listCities;
	ArrayList<Location> cities;
	LocationListAdapter adapter;
	LocationSearchManager locationSearchManager;
	Context mContext;
	Resources r;
	EmptyLayout emptyLayout;
	ChangesStatus changes;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_chooser);

		changes = new ChangesStatus();
		mContext = this;
		r = getResources();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is kept for the whole activity and reused by the listeners below.
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean("WEATHER_MY_POS", true);
		prefsEditor.commit();

		editSearch = (DrawableEditText) findViewById(R.id.editTextSearch);
		listCities = (ListView) findViewById(R.id.listViewLocations);
		emptyLayout = new EmptyLayout(this, listCities);
		locationSearchManager = new LocationSearchManager(this);

		editSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so a single Enter press, which also sends
				// ACTION_UP, starts only one search.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					locationLoaderExecute();
					return true;
				} else
					return false;
			}
		});

		// The keyboard's search and done actions arrive as editor actions, not as key codes.
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					locationLoaderExecute();
					return true;
				} else
					return false;
			}
		});

		editSearch.setDrawableClickListener(new DrawableClickListener() {
			
			@Override
			public void onClick(DrawableClickListener.DrawablePosition target) {
				// Only the right-hand drawable starts a search; clicks on other drawables are
				// ignored.
				if (target == DrawableClickListener.DrawablePosition.RIGHT)
					locationLoaderExecute();
			}
		});

		// The retry button on the error view repeats the search with the current text.
		emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				locationLoaderExecute();
			}
		});

		listCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit writes synchronously, so the choice is stored before SettingsActivity
				// starts.
				prefsEditor.putBoolean("WEATHER_MY_POS", false);
				prefsEditor.putString("WEATHER_WOEID", cities.get(position).getWoeid());
				prefsEditor.commit();
				
				// Makes onPause tell MainActivity that the weather must be refreshed.
				changes.setWeatherChanged(true);
				
				Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // this clears all the activities on top of this
				mContext.startActivity(settingsIntent);
				
				finish();
			}
		});
		
		locationSearchManager.setLocationLoaderListener(new LocationLoaderListener() {
			
			@Override
			public void onLoadStart() {
				// adapter is null until the first results arrive; the NPE is then ignored and only
				// the loading view is shown.
				try {
					adapter.clear();
				}
				catch (NullPointerException npe) {}
				
				emptyLayout.setLoadingMessage(r.getString(R.string.emptyLayoutLoading));
				emptyLayout.showLoading();
			}
			
			@Override
			public void onLoadFinish(ArrayList<Location> locations) {
				// Kept so that item clicks can look up the WOEID of the tapped row.
				cities = locations;
				try {
					adapter.setNewData(cities);
					adapter.notifyDataSetChanged();
				}
				catch (NullPointerException npe) {
					// First results: the adapter is created here and bound to the list.
					adapter = new LocationListAdapter(mContext, cities);
					listCities.setAdapter(adapter);
				}
			}
			
			@Override
			public void onLoadFinishEmpty() {
				try {
					adapter.clear();
				}
				catch (NullPointerException npe) {}
				
				emptyLayout.setErrorMessage(r.getString(R.string.emptyLayoutLocationNotFound));
				emptyLayout.showError();
			}
			
			@Override
			public void onConnectionNotAvailable() {
				// A connection failure reported during the search sends the user back to settings;
				// unlike picking a city, it does not call finish.
				Toast.makeText(mContext, R.string.connectionNotAvailable,
						Toast.LENGTH_SHORT).show();
				
				prefsEditor.putBoolean("WEATHER_MY_POS", true);
				
				Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // this clears all the activities on top of this
				startActivity(settingsIntent);
			}

			@Override
			public void onError() {
				try {
					adapter.clear();
				}
				catch (NullPointerException npe) {}
				
				emptyLayout.setErrorMessage(r.getString(R.string.emptyLayoutLocationError));
				emptyLayout.showError();
			}
		});
	}
	
	@Override
	public void onPause(){
		try {
			MainActivity.thisActivity.needRefresh(changes);
		} catch(NullPointerException e) {}
		
		super.onPause();
	}

	/**
	 * Example: empty text gives QUERY_EMPTY_ERROR and a toast asking for a city, while no network
	 * shows a toast and returns to settings.
	 */
	public void locationLoaderExecute()
	{
		// Only the two error codes need handling here; any other return value is ignored.
		switch (locationSearchManager.locationLoaderExecute(editSearch.getText().toString()))
		{
		case LocationSearchManager.QUERY_EMPTY_ERROR:
			Toast.makeText(LocationChooserActivity.this,
					R.string.insertACity, Toast.LENGTH_SHORT).show();
			break;
		case LocationSearchManager.CONNECTION_NOT_AVAILABLE_ERROR:
			Toast.makeText(LocationChooserActivity.this,
					R.string.connectionNotAvailable, Toast.LENGTH_SHORT).show();
			
			prefsEditor.putBoolean("WEATHER_MY_POS", true);
			
			Intent settingsIntent = new Intent(LocationChooserActivity.this, SettingsActivity.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // this clears all the activities on top of this
			startActivity(settingsIntent);
			break;
		}
	}
}
