/*
 * Abstract base for a module: subclasses supply init, preference setup and XML parsers for the
 * main and preference layouts, while name, description and priority have overridable defaults.
 */
package com.cyrilix.welllauncher.items;

import android.content.res.XmlResourceParser;

public abstract class Module {

	public abstract void init();

    public abstract void initPrefs();

    public abstract XmlResourceParser getLayout();

    public abstract XmlResourceParser getPrefsLayout();

	public String getName(){
		return "A module";
	}

    public String getDescription(){
        return "A module description";
    }

    public Priority getPriority() {
		return Priority.LOW;
	}

	public enum Priority {
		LOW, MEDIUM, HIGH
	}

}
