/*
 * Single callback that FirstConfigActivity fires once apps and shortcuts have loaded.
 */
package com.cyrilix.welllauncher.wizard;

public interface AppLoaderListener {
	
	public void onFinishLoading();

}
