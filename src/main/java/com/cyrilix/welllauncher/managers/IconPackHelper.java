package com.cyrilix.welllauncher.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.cyrilix.welllauncher.items.AppItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds the installed icon packs, and gives the icon that a pack's appfilter names for an app.
 */
public class IconPackHelper {

	/**
	 * Intent actions that icon packs declare.
	 */
	static final String[] ICON_PACK_ACTIONS = { "org.adw.launcher.THEMES",
			"com.gau.go.launcherex.theme", "com.novalauncher.THEME",
			"com.teslacoilsw.launcher.THEME", "com.anddoes.launcher.THEME" };

	private Context context;
	private String loadedPack;
	private Resources packResources;
	/** Component name of each app that the loaded pack lists, to the drawable's name. */
	private Map<String, String> appFilter = new HashMap<String, String>();

	public IconPackHelper(Context context) {
		this.context = context;
	}

	/**
	 * The installed icon packs by package name, in package name order.
	 */
	public static Map<String, IconPackInfo> getSupportedPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		Map<String, IconPackInfo> packs = new TreeMap<String, IconPackInfo>();
		for (String action : ICON_PACK_ACTIONS) {
			List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA);
			for (ResolveInfo info : infos) {
				String packageName = info.activityInfo.packageName;
				if (!packs.containsKey(packageName)) {
					packs.put(packageName, new IconPackInfo(packageName,
							info.loadLabel(pm).toString(), info.loadIcon(pm)));
				}
			}
		}
		return packs;
	}

	/**
	 * The app's icon from the ICON_PACK preference's pack, or its own when no pack is chosen or
	 * the pack doesn't list it.
	 */
	public Drawable getIcon(AppItem app) {
		String iconPack = PreferenceManager.getDefaultSharedPreferences(context).getString("ICON_PACK", "system");
		Drawable icon = iconPack.equals("system") ? null : getAppIcon(iconPack, app);
		return icon != null ? icon : app.getIcon(context.getPackageManager());
	}

	/**
	 * The icon that the pack gives the app, or null when the pack or the app's entry is missing.
	 */
	private Drawable getAppIcon(String iconPack, AppItem app) {
		if (!iconPack.equals(loadedPack)) {
			loadAppFilter(iconPack);
		}
		String drawableName = appFilter.get(new ComponentName(app.getPackageName(), app.getActivityName()).flattenToString());
		if (drawableName == null) {
			return null;
		}
		int id = packResources.getIdentifier(drawableName, "drawable", iconPack);
		return id == 0 ? null : packResources.getDrawable(id);
	}

	/**
	 * Reads the pack's res/xml/appfilter, whose items look like
	 * {@code <item component="ComponentInfo{package/activity}" drawable="name"/>}.
	 */
	private void loadAppFilter(String iconPack) {
		loadedPack = iconPack;
		appFilter.clear();
		try {
			packResources = context.getPackageManager().getResourcesForApplication(iconPack);
			int id = packResources.getIdentifier("appfilter", "xml", iconPack);
			if (id == 0) {
				return;
			}
			XmlPullParser parser = packResources.getXml(id);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
					String component = parser.getAttributeValue(null, "component");
					String drawable = parser.getAttributeValue(null, "drawable");
					if (component != null && drawable != null && component.startsWith("ComponentInfo{")) {
						ComponentName name = ComponentName.unflattenFromString(
								component.substring("ComponentInfo{".length(), component.length() - 1));
						if (name != null) {
							appFilter.put(name.flattenToString(), drawable);
						}
					}
				}
			}
		} catch (Exception e) {
			appFilter.clear();
		}
	}

	public static class IconPackInfo {
		private String packageName;
		private String label;
		private Drawable icon;

		IconPackInfo(String packageName, String label, Drawable icon) {
			this.packageName = packageName;
			this.label = label;
			this.icon = icon;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getLabel() {
			return label;
		}

		public Drawable getIcon() {
			return icon;
		}
	}
}
