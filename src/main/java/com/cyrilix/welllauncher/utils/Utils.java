package com.cyrilix.welllauncher.utils;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.MainApplication;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.items.ShortcutItem;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.cyrilix.welllauncher.settings.SettingsActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class Utils {
	
	/**
	 * Moves the old shortcut preferences into ShortcutsManager. The saved activity names are in
	 * SHORTCUT_0 to SHORTCUT_{n-1}, and n is in SHORTCUTS_APP_NUMBER. The dialog cannot be
	 * cancelled, so the user waits until the version is updated and the activity is refreshed.
	 */
	public static void doVersion20Upgrade(final MainActivity activity){
		new AsyncTask<Void, Void, Void>(){

			ProgressDialog dialog;
			SharedPreferences prefs;
			
			@Override
			protected void onPreExecute() {
				// Each callback sets the context class loader of its own thread to the
				// application's loader, so class lookups by name on that thread resolve against
				// the app's classes.
				Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());
				prefs = PreferenceManager.getDefaultSharedPreferences(activity);				
				dialog = new ProgressDialog(activity);
				dialog.setMessage(activity.getText(R.string.update20DialogMessage));
				dialog.setCancelable(false);
				dialog.show();				
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());
				
				// AsyncTask workers run at background priority. The priority is raised to default
				// because the user is blocked behind the dialog.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				
				ArrayList<AppItem> apps = new ArrayList<AppItem>();
				
				// do migration only if shortcuts are enabled
				if (prefs.contains("SHORTCUTS_APP_NUMBER") && prefs.getInt("SHORTCUTS_APP_NUMBER", 0)!= 0){
					// retrieves installed packages
					PackageManager mPacManager = activity.getPackageManager();
					// Only activities that show in the launcher are candidates for a saved
					// shortcut.
					Intent i = new Intent(Intent.ACTION_MAIN, null);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					List<ResolveInfo> appsList = mPacManager.queryIntentActivities(
							i, 0);
					ArrayList<AppItem> appsCache = new ArrayList<AppItem>(appsList.size());
					for (int k = 0; k < appsList.size(); k++) {
						ResolveInfo ri = appsList.get(k);
						AppItem app = new AppItem();
						app.setPackageName(ri.activityInfo.packageName);
						app.setActivityName(ri.activityInfo.name);
						app.setLabel(ri.loadLabel(mPacManager).toString());
						app.setSystemApp((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
						appsCache.add(app);
					}
					
					ArrayList<ShortcutItem> shortcutCache = new ArrayList<ShortcutItem>();
					// estrai le preferenze che corrispondono tra i nomi dei pacchetti e le attivita' presenti dei pacchetti
					int nShortcuts = prefs.getInt("SHORTCUTS_APP_NUMBER", 0);
					for (int k = 0; k < nShortcuts; k++) {
						String pref = prefs.getString("SHORTCUT_" + k, "");
						// A saved entry matches on activity name only, and the first app with that
						// name wins. A saved name with no installed activity is dropped without
						// notice.
						for (int j = 0; j < appsCache.size(); j++) {
							AppItem item = appsCache.get(j);
							if (item.getActivityName().equals(pref)) {
								// k, the old slot index, is passed along with the app.
								shortcutCache.add(new ShortcutItem(item, k));
								break;
							}
						}
					}
					
					// ShortcutItemIndexComparator sets the order in which the apps reach setApps.
					Collections.sort(shortcutCache, ShortcutItem.ShortcutItemIndexComparator);
					
					// put shortcuts into apps array
					for (int k = 0; k < shortcutCache.size(); k++){
						apps.add(shortcutCache.get(k).getApp());
					}
					
					// Load apps array into shortcut manager
					ShortcutsManager shortcutsManager = new ShortcutsManager(activity);
					shortcutsManager.setApps(apps);
					
					// Remove old shortcut preferences
					SharedPreferences.Editor prefsEditor = prefs.edit();
					for (int k = 0; k < nShortcuts; k++) {
						prefsEditor.remove("SHORTCUT_" + k);
					}
					prefsEditor.remove("SHORTCUTS_APP_NUMBER");
					prefsEditor.commit();
				}
                
                return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());
				
	            dialog.dismiss();
	            
	            // update prefs
	            SettingsActivity.updateVersion(activity);
	            
	            // full refresh
	            activity.needRefresh(null);
	        }
			
		}.execute(null, null);
	}

	/**
	 * Genera l'intent in grado di lanciare l'applicazione indicata tramite AppItem
	 * 
	 * @param app AppItem che contiene il riferimento al pacchetto da avviare
	 * @return Intent per lanciare l'applicazione indicata in AppItem
	 */
	public static Intent getLaunchIntentForActivity(AppItem app) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(app.getPackageName(),
				app.getActivityName()));
		// NEW_TASK starts the target app in its own task. Android requires this flag when an
		// activity is started from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * Verifica se l'app di cui è stato indicato il pacchetto è presente o meno sul device
	 * 
	 * @param packagename del pacchetto da verificare
	 * @param pm PackageManager per poter accedere alle funzioni di ricerca pacchetti
	 * @return true se il pacchetto è trovato, false altrimenti
	 */
	public static boolean isPackageInstalled(String packagename,
			PackageManager pm) {
		try {
			// Only whether the call throws matters; the returned PackageInfo is ignored.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Verifica se il servizio di localizzazione è abilitato, sia tramite GPS che tramite network
	 */
	public static boolean isLocalizationAvailable(Context context) {
		LocationManager locationManager;
		boolean gps = false;
		boolean network = false;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// An IllegalStateException is swallowed. A provider not checked before the exception keeps
		// its default of false.
		try {
			gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (IllegalStateException ex) {
		}

		return gps || network;
	}
	
	/**
	 * Verifica se la connessione dati è attiva
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo() returns null when there is no default network, and that counts as
		// offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Crea una stringa di testo con tutte le preferenze program per scopi di debugging
	 */
	public static String dumpPreferences(Context context){
		StringBuilder string = new StringBuilder();
		string.append("Scroll Launcher Default SharedPreferences dump: \n");
		
		// Values are printed through their toString(). Entry order follows the map and is not
		// fixed.
		Map<String,?> prefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
		for (Map.Entry<String, ?> e : prefs.entrySet()) {
			string.append(e.getKey() + ": " + e.getValue() + "\n");
		}		
		return string.toString();
	}
	
	/**
	 * Rase shared preferences and data files (data:/files/*)
	 */
	public static void wipeAppData(Context context) {
		// clear shared preferences
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();

		// clear files in data:/files/*
		File data = context.getFilesDir();
		// Only the top-level entries are listed. FORCE deletes subdirectories recursively, and
		// deleteQuietly ignores failures. The files directory itself is kept.
		for (File file : data.listFiles()) {
			FileDeleteStrategy.FORCE.deleteQuietly(file);
		}

		// clear cache files (data:/cache/*)
		File cachedir = context.getCacheDir();
		for (File file : cachedir.listFiles()) {
			FileDeleteStrategy.FORCE.deleteQuietly(file);
		}
	}

	/**
	 * Raccoglie le informazioni di configurazione e tecniche per un'analisi in
	 * caso di problemi
	 * 
	 * @param context per accedere alle preferenze di setting
	 * @return stringa contenente le informazioni di configurazione
	 */
	public static String getTechData(Context context) {
		// The full preference dump comes first, followed by the device block.
		String dumpPreferences = Utils.dumpPreferences(context);
		String Board = Build.BOARD;
		String Brand = Build.BRAND;
		String CPU_ABI = Build.CPU_ABI;
		String CPU_ABI2 = Build.CPU_ABI2;
		String Device = Build.DEVICE;
		String Display = Build.DISPLAY;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		// there is "size.x" and "size.y" to access full resolution
		wm.getDefaultDisplay().getSize(size);
		// Shows the two-letter code followed by the ISO 639-2 three-letter code in parentheses.
		String Language = Locale.getDefault().getLanguage() + "(" + Locale.getDefault().getISO3Language() + ")";
		String Country = Locale.getDefault().getCountry() + "(" + Locale.getDefault().getISO3Country() + ")";
		String Fingerprint = Build.FINGERPRINT;
		String Hardware = Build.HARDWARE;
		String Host = Build.HOST;
		String Id = Build.ID;
		String Manufacturer = Build.MANUFACTURER;
		String Model = Build.MODEL;
		String Product = Build.PRODUCT;
		String Version_Release = Build.VERSION.RELEASE;
		String Version_Codename = Build.VERSION.CODENAME;
		String Version_sdk = Integer.toString(android.os.Build.VERSION.SDK_INT);

		String result = dumpPreferences 
				+ "\n Device Info:"
				+ "\nBoard: " + Board
				+ "\nBrand: " + Brand
				+ "\nCPU_ABI: " + CPU_ABI
				+ "\nCPU_ABI2: " + CPU_ABI2
				+ "\nDevice: " + Device
				+ "\nDisplay: " + Display
				+ "\nDisplay height: " + size.y
				+ "\nDisplay width: " + size.x
				+ "\nLanguage: " + Language
				+ "\nCountry: " + Country
				+ "\nFingerprint: " + Fingerprint
				+ "\nHardware: " + Hardware 
				+ "\nHost: " + Host
				+ "\nID: " + Id
				+ "\nManufacturer: " + Manufacturer
				+ "\nModel: " + Model
				+ "\nProduct: " + Product 
				+ "\nVersion release: "+ Version_Release
				+ "\nVersion codename: "+ Version_Codename
				+ "\nVersion SDK: " + Version_sdk;
		return result;
	}

	/**
	 * Returns the SHA-1 of the UTF-8 bytes as uppercase hex. The 20 digest bytes give 40
	 * characters. %02X pads and treats each byte as unsigned, so 0x0A becomes "0A" and (byte)-1
	 * becomes "FF".
	 */
	public static String getHash(String stringToHash){
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		byte[] result = null;
		try {
			result = digest.digest(stringToHash.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    StringBuilder sb = new StringBuilder();
	    for (byte b : result) {
	        sb.append(String.format("%02X", b));
	    }
	    return sb.toString();
	}
	
	/**
	 * Writes one "name : value" line per header, in the order the response holds them. A repeated
	 * header appears once per occurrence.
	 */
	public static String getHTTPHeaders(HttpResponse response){
		StringBuilder result = new StringBuilder();
		
		// Ottiene tutti gli header della risposta
		Header[] headers = response.getAllHeaders();
		for(Header header: headers){
			result.append(header.getName() + " : " +  header.getValue() + "\n");
		}
		return result.toString();
	}
}
