/*
 * Lets the user search for a city and pick it as the weather location during the wizard. The text
 * in editSearch goes to LocationSearchManager when Enter, the keyboard's search or done action,
 * the right-hand drawable or the error view's button is used. Results come back through a
 * LocationLoaderListener, which fills a LocationListAdapter and switches the EmptyLayout between
 * loading and error states. Tapping a result saves its WOEID in the default shared preferences and
 * unlocks Next, which otherwise stays locked unless a WOEID was saved before.
 */
package com.cyrilix.welllauncher.wizard.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kanak.emptylayout.EmptyLayout;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.adapters.LocationListAdapter;
import com.cyrilix.welllauncher.items.Location;
import com.cyrilix.welllauncher.libs.DrawableClickListener;
import com.cyrilix.welllauncher.libs.DrawableEditText;
import com.cyrilix.welllauncher.managers.LocationSearchManager;
import com.cyrilix.welllauncher.managers.listeners.LocationLoaderListener;
import com.cyrilix.welllauncher.utils.DialogCollection;
import com.cyrilix.welllauncher.wizard.FirstConfigActivity;

import java.util.ArrayList;

public class LocationChooserFragment extends Fragment {

	/**
	 * The editor is created once in onCreate and reused for every commit this page makes.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Resources resources;

	FirstConfigActivity activity;

	DrawableEditText editSearch;
	ListView listCities;
	TextView chosenLocation;
	EmptyLayout emptyLayout;

	Button nextButton;
	Button prevButton;

	LocationSearchManager locationSearchManager;
	LocationListAdapter adapter;
	/**
	 * Holds the list from the last onLoadFinish; item clicks look up positions here.
	 */
	ArrayList<Location> cities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (FirstConfigActivity) getActivity();
		resources = activity.getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.wizard_location_chooser_fragment, container, false);

		editSearch = (DrawableEditText) root.findViewById(R.id.edit_text_search_locations_wizard_fragment);
		listCities = (ListView) root.findViewById(R.id.list_view_locations_wizard_fragment);
		chosenLocation = (TextView) root.findViewById(R.id.actual_location_wizard_fragment);
		nextButton = (Button) root.findViewById(R.id.next_locations_wizard_fragment);
		prevButton = (Button) root.findViewById(R.id.prev_locations_wizard_fragment);

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// setButtonBar locks Next, so it must run before the WOEID check below, which may unlock
		// it again; in the reverse order a saved location would still leave Next locked.
		setButtonBar();

		if (prefs.contains("WEATHER_WOEID")) {
			chosenLocation.setText(R.string.locationAlreadySet);
			enableNextButton();
		}

		// A new manager and a new set of listeners are made on each onStart, replacing those from
		// any earlier start.
		locationSearchManager = new LocationSearchManager(activity);

		editSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only the down event of Enter starts a search, so one key press does not trigger
				// it twice.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					locationLoaderExecute();
					handled = true;
				}
				return handled;
			}

		});

		// The keyboard's search and done actions arrive as editor actions, not as key codes.
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					locationLoaderExecute();
					handled = true;
				}
				return handled;
			}
		});

		editSearch.setDrawableClickListener(new DrawableClickListener() {
			@Override
			public void onClick(DrawablePosition target) {
				if (target == DrawablePosition.RIGHT) {
					locationLoaderExecute();
				}
			}
		});

		// EmptyLayout is bound to listCities and shows the loading and error states driven by the
		// listener below; its error button reruns the search with the current text.
		emptyLayout = new EmptyLayout(activity, listCities);
		emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationLoaderExecute();
			}
		});

		listCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// position indexes cities, the list last handed to the adapter by onLoadFinish.
				Location loc = cities.get(position);

				// Choosing a city turns off the my-position mode and saves the city's WOEID;
				// commit writes synchronously.
				prefsEditor.putBoolean("WEATHER_MY_POS", false);
				prefsEditor.putString("WEATHER_WOEID", loc.getWoeid());
				prefsEditor.commit();

				// The postal code is dropped when empty: city Paris, code 75001, country France
				// gives Paris(75001, France), and with no code Paris(France), each after the
				// chosenLocation string.
				chosenLocation.setText(resources.getString(R.string.chosenLocation) + loc.getCity() + "(" + (loc.getPostalCode().equals("") ? loc.getCountry() : loc.getPostalCode() + ", " + loc.getCountry()) + ")");

				// If chooses a location from wizard the button can only be in "disabled state", so
				// I check to re-enable it
				if (!nextButton.isClickable()) {
					enableNextButton();
				}
			}
		});

		locationSearchManager.setLocationLoaderListener(new LocationLoaderListener() {
			@Override
			public void onLoadStart() {
				// adapter is null until the first onLoadFinish, so on the first search clear
				// throws NullPointerException, which is caught and ignored.
				try {
					// Clear the list from old results
					adapter.clear();
				} catch (NullPointerException exception) {
					// The list was empty
				}

				emptyLayout.setLoadingMessage(resources.getString(R.string.emptyLayoutLoading));
				emptyLayout.showLoading();
			}

			@Override
			public void onLoadFinish(ArrayList<Location> locations) {
				// cities is replaced before the adapter is updated, so item clicks index the new
				// results.
				cities = locations;

				try {
					// On the first result set adapter is null; the catch then creates the adapter
					// and attaches it to the list, and later searches reuse it through setNewData.
					adapter.setNewData(cities);
					adapter.notifyDataSetChanged();
				} catch (NullPointerException exception) {
					// There wasn't a previous adapter
					adapter = new LocationListAdapter(activity, cities);
					listCities.setAdapter(adapter);
				}
			}

			@Override
			public void onLoadFinishEmpty() {
				// No matches: old rows are removed and the not-found message replaces the list.
				try {
					adapter.clear();
				} catch (NullPointerException exception) {
					// The list was empty
				}

				emptyLayout.setErrorMessage(resources.getString(R.string.emptyLayoutLocationNotFound));
				emptyLayout.showError();
			}

			@Override
			public void onConnectionNotAvailable() {
				emptyLayout.setErrorMessage(resources.getString(R.string.connectionNotAvailable));
				emptyLayout.showError();
				// Besides the inline error, a dialog reports the missing connection; unlike the
				// other error paths, old results are not cleared here.
				DialogCollection.showConnectionNotAvailableDialog(activity);
			}

			@Override
			public void onError() {
				try {
					adapter.clear();
				} catch (NullPointerException exception) {
					// The list was empty
				}

				emptyLayout.setErrorMessage(resources.getString(R.string.emptyLayoutLocationError));
				emptyLayout.showError();
			}
		});

	}

	/**
	 * Shared by every search trigger; passes the current text of editSearch to the manager and
	 * reacts at once to the code it returns.
	 */
	public void locationLoaderExecute() {
		// Only QUERY_EMPTY_ERROR, empty input, is handled here. Search results and errors arrive
		// through the LocationLoaderListener.
		switch (locationSearchManager.locationLoaderExecute(editSearch.getText().toString())) {
			case LocationSearchManager.QUERY_EMPTY_ERROR:
				// No city was inserted
				Toast.makeText(activity, R.string.insertACity, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
		}
	}

	private void setButtonBar() {
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.goToNextPage(FirstConfigActivity.WEATHER_CHOOSE_LOCATION_PAGE, FirstConfigActivity.FINAL_PAGE);
			}

		});

		// At the startup i disable the next button
		disableNextButton();

		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.goToPreviousPage();
			}

		});
	}

	private void disableNextButton() {
		// Clickability serves as the enabled state: the item-click handler reads isClickable to
		// decide whether to unlock Next, and the text color only shows that state.
		nextButton.setClickable(false);
		nextButton.setTextColor(getResources().getColor(R.color.disabled_button_text));
	}

	private void enableNextButton() {
		nextButton.setClickable(true);
		nextButton.setTextColor(getResources().getColor(R.color.enabled_button_text));
	}

}
