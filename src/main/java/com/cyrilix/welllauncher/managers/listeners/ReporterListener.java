/*
 * Callbacks for a report: its start, its finish, a server error code or a missing connection.
 */
package com.cyrilix.welllauncher.managers.listeners;

public interface ReporterListener {
	public void onLoadStart();

	public void onLoadFinish();

	public void onServerError(int error);
	
	public void onConnectionNotAvailable();
}
