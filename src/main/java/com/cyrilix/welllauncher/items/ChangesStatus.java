/*
 * Collects eight independent change flags, each with a getter and setter and all false at start.
 * merge folds another status into this one, and getStatusAllChanged builds one with every flag
 * set. A caller can therefore gather changes from several sources into one status and then read
 * each flag.
 */
package com.cyrilix.welllauncher.items;

public class ChangesStatus {

	private boolean layoutChanged = false;
	private boolean generalInterfaceChanged = false;
	private boolean clockAndDateChanged = false;
	private boolean weatherChanged = false;
	private boolean shortcutsListChanged = false;
	private boolean shortcutsConfigChanged = false;
	private boolean drawerListChanged = false;
	private boolean drawerConfigChanged = false;

	public boolean isLayoutChanged() {
		return layoutChanged;
	}

	public boolean isGeneralInterfaceChanged() {
		return generalInterfaceChanged;
	}

	public boolean isClockAndDateChanged() {
		return clockAndDateChanged;
	}

	public boolean isWeatherChanged() {
		return weatherChanged;
	}

	public boolean isShortcutsListChanged() {
		return shortcutsListChanged;
	}

	public boolean isShortcutsConfigChanged() {
		return shortcutsConfigChanged;
	}

	public boolean isDrawerListChanged() {
		return drawerListChanged;
	}

	public boolean isDrawerConfigChanged() {
		return drawerConfigChanged;
	}

	public void setLayoutChanged(boolean layoutChanged) {
		this.layoutChanged = layoutChanged;
	}

	public void setGeneralInterfaceChanged(boolean generalInterfaceChanged) {
		this.generalInterfaceChanged = generalInterfaceChanged;
	}

	public void setClockAndDateChanged(boolean clockAndDateChanged) {
		this.clockAndDateChanged = clockAndDateChanged;
	}

	public void setWeatherChanged(boolean weatherChanged) {
		this.weatherChanged = weatherChanged;
	}

	public void setShortcutsListChanged(boolean shortcutsListChanged) {
		this.shortcutsListChanged = shortcutsListChanged;
	}

	public void setShortcutsConfigChanged(boolean shortcutsConfigChanged) {
		this.shortcutsConfigChanged = shortcutsConfigChanged;
	}

	public void setDrawerListChanged(boolean drawerListChanged) {
		this.drawerListChanged = drawerListChanged;
	}

	public void setDrawerConfigChanged(boolean drawerConfigChanged) {
		this.drawerConfigChanged = drawerConfigChanged;
	}

	/**
	 * Acts as a per-flag OR: a flag that is true in changes becomes true here, but a false flag
	 * never clears one already set. Example: if this has layout set and changes has weather set,
	 * afterwards both are set and the other six stay false. The argument is only read, and it must
	 * not be null.
	 */
	public void merge(ChangesStatus changes) {
		if (changes.isGeneralInterfaceChanged()) {
			setGeneralInterfaceChanged(true);
		}
		if (changes.isClockAndDateChanged()) {
			setClockAndDateChanged(true);
		}
		if (changes.isDrawerConfigChanged()) {
			setDrawerConfigChanged(true);
		}
		if (changes.isDrawerListChanged()) {
			setDrawerListChanged(true);
		}
		if (changes.isLayoutChanged()) {
			setLayoutChanged(true);
		}
		if (changes.isShortcutsConfigChanged()) {
			setShortcutsConfigChanged(true);
		}
		if (changes.isShortcutsListChanged()) {
			setShortcutsListChanged(true);
		}
		if (changes.isWeatherChanged()) {
			setWeatherChanged(true);
		}
	}

	@Override
	public String toString() {
		// Writes the eight flags in a fixed order, one per line as method name, colon and value,
		// with each line ending in a newline.
		String result = "";
		result += "isGeneralInterfaceChanged(): "+isGeneralInterfaceChanged()+"\n";
		result += "isClockAndDateChanged(): "+isClockAndDateChanged()+"\n";
		result += "isDrawerConfigChanged(): "+isDrawerConfigChanged()+"\n";
		result += "isDrawerListChanged(): "+isDrawerListChanged()+"\n";
		result += "isLayoutChanged(): "+isLayoutChanged()+"\n";
		result += "isShortcutsConfigChanged(): "+isShortcutsConfigChanged()+"\n";
		result += "isShortcutsListChanged(): "+isShortcutsListChanged()+"\n";
		result += "isWeatherChanged(): "+isWeatherChanged()+"\n";
		return result;
	}

	/**
	 * Returns a new instance on each call, so a caller may change it without affecting others;
	 * merging it into any status sets all eight flags there.
	 */
	public static ChangesStatus getStatusAllChanged() {
		ChangesStatus status = new ChangesStatus();
		status.setGeneralInterfaceChanged(true);
		status.setClockAndDateChanged(true);
		status.setDrawerConfigChanged(true);
		status.setDrawerListChanged(true);
		status.setLayoutChanged(true);
		status.setShortcutsConfigChanged(true);
		status.setShortcutsListChanged(true);
		status.setWeatherChanged(true);
		return status;
	}
	
}
