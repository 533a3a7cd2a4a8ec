package com.cyrilix.welllauncher.items;

import java.util.Comparator;

/**
 * Pairs an app with its slot index; the index alone decides order.
 */
public class ShortcutItem implements Comparable<ShortcutItem> {

    private AppItem app;
    private int index;

    public ShortcutItem(AppItem app, int index) {
        this.app = app;
        this.index = index;
    }

    public AppItem getApp() {
        return app;
    }

    public void setApp(AppItem app) {
        this.app = app;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sorts ascending by index. Explicit comparisons avoid the int overflow that
     * subtracting indexes could cause. Equal indexes return 0, so a stable sort keeps their order.
     */
    static public Comparator<ShortcutItem> ShortcutItemIndexComparator = new Comparator<ShortcutItem>() {
        public int compare(ShortcutItem am1, ShortcutItem am2) {
            int index1 = am1.getIndex();
            int index2 = am2.getIndex();
            if (index1 > index2) {
                return 1;
            } else if (index1 < index2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    @Override
    public int compareTo(ShortcutItem another) {
        return 0;
    }

}
