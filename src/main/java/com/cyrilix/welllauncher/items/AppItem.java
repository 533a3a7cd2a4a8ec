/*
 * Holds one launchable activity as package name, activity name, label and system flag, and loads
 * its icon from a PackageManager only when asked instead of storing it. Lists of items sort by
 * label through the shared static comparator. Equality and hashing rest on the activity name
 * alone, so sets and maps treat two items with the same activity as one.
 */
package com.cyrilix.welllauncher.items;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

@SuppressLint("DefaultLocale")
public class AppItem implements Comparable<AppItem>, Serializable {

    private static final long serialVersionUID = 6385637332081260034L;
    private String packageName;
    private String activityName;
    private String label;
    private boolean systemApp = false;

    /**
     * Builds a ComponentName from both names, so both must be set first; returns null when the
     * package manager cannot find that activity.
     */
    public Drawable getIcon(PackageManager packageManager) {

        Drawable draw = null;
        try {
            draw = packageManager.getActivityIcon(new ComponentName(packageName, activityName));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return draw;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public static Comparator<AppItem> getAppItemNameComparator() {
        return AppItemNameComparator;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    /**
     * Replaces the single static comparator that every caller of getAppItemNameComparator
     * receives.
     */
    public static void setAppItemNameComparator(Comparator<AppItem> appItemNameComparator) {
        AppItemNameComparator = appItemNameComparator;
    }

    /**
     * Upper-cases both labels so case is ignored: "apple" and "Zoom" become "APPLE" and "ZOOM", so
     * "apple" sorts first, where a plain compare would put "Zoom" first.
     */
    static public Comparator<AppItem> AppItemNameComparator = new Comparator<AppItem>() {
        public int compare(AppItem am1, AppItem am2) {
            String label1 = am1.label.toUpperCase();
            String label2 = am2.label.toUpperCase();
            return label1.compareTo(label2);
        }
    };

    @Override
    public int compareTo(AppItem another) {
        return 0;
    }

	public String toString() {
		return "[Label: "+label+", Package name: "+packageName+", Activity Name: "+activityName+", System app: "+systemApp+"]";
	}

    /**
     * Only the activity name decides equality; package, label and system flag are ignored. Null
     * and other types are never equal.
     */
    @Override
    public boolean equals(Object item) {
        return item instanceof AppItem && ((AppItem)item).getActivityName().equals(getActivityName());
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal items always land in the same hash
        // bucket.
        return Objects.hashCode(activityName);
    }

}
