/*
 * Runs a location search on an AsyncTask and reports the outcome through a LocationLoaderListener.
 * locationLoaderExecute checks the network and the query before starting the task, and returns
 * STARTED or an error code. The task builds a request URL with URLFactory, fetches a document with
 * DocFactory and parses Location entries with DocParser. On no results or on any exception it
 * calls cancel(true), so onCancelled runs instead of onPostExecute and picks the callback from the
 * two flags.
 */
package com.cyrilix.welllauncher.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrilix.welllauncher.MainApplication;
import com.cyrilix.welllauncher.items.Location;
import com.cyrilix.welllauncher.managers.listeners.LocationLoaderListener;
import com.cyrilix.welllauncher.utils.DocFactory;
import com.cyrilix.welllauncher.utils.DocParser;
import com.cyrilix.welllauncher.utils.URLFactory;
import com.cyrilix.welllauncher.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class LocationSearchManager	{
	private LocationLoaderListener 	listener;
	private Context					context;

	/* Return codes for locationLoaderExecute */
	public static final int STARTED = 0;
	public static final int QUERY_EMPTY_ERROR = 1;
	public static final int CONNECTION_NOT_AVAILABLE_ERROR = 2;

	public LocationSearchManager(Context _context)	{
		context = _context;
	}

	public LocationSearchManager(Context _context, LocationLoaderListener _listener)	{
		this(_context);
		listener = _listener;
	}

	public void setLocationLoaderListener(LocationLoaderListener _listener)	{
		listener = _listener;
	}

	public LocationLoaderListener getLocationLoaderListener()	{
		return listener;
	}

	/**
	 * The network is checked first, so with no connection and an empty query the result is
	 * CONNECTION_NOT_AVAILABLE_ERROR (2), not QUERY_EMPTY_ERROR (1).
	 */
	public int locationLoaderExecute(String _query)	{
		int result = STARTED;

		if (Utils.isNetworkAvailable(context))	{
			if (!_query.equals(""))	{
				new LocationLoader().execute(_query);
			} else	{
				result = QUERY_EMPTY_ERROR;
			}
		} else	{
			result = CONNECTION_NOT_AVAILABLE_ERROR;
		}

		return result;
	}

	public class LocationLoader extends AsyncTask<String, Void, ArrayList<Location>>	{
		/**
		 * Set in doInBackground before cancel(true) and read in onCancelled; when both are false,
		 * onError is called.
		 */
		boolean connectionError = false;
		boolean emptyResult = false;

		@Override
		protected void onPreExecute()	{
			try	{
				listener.onLoadStart();
			} catch (NullPointerException e)	{}
		}

		@Override
		protected ArrayList<Location> doInBackground(String... _query)	{
			// Use the application's class loader on this thread
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());

			String		urlRequest;
			ArrayList<Location>	cities = new ArrayList<Location>();

			try	{
				urlRequest = URLFactory.getUrlLocationRequest(_query[0]);

				cities = DocParser.parseLocationsFromDoc(DocFactory.getDocFromGetRequest(urlRequest, true));

				if (cities.size() <= 0)	{
					connectionError = false;
					emptyResult = true;
					cancel(true);
				}
			} catch (IOException e)	{
				connectionError = true;
				emptyResult = false;
				cancel(true);
			} catch (Exception e)	{
				connectionError = false;
				emptyResult = false;
				cancel(true);
			}

			return cities;
		}

		@Override
		protected void onPostExecute(ArrayList<Location> result)	{
			System.gc();

			try {
				listener.onLoadFinish(result);
			} catch (NullPointerException e)	{}

			return;
		}

		/**
		 * After cancel, AsyncTask calls this instead of onPostExecute, so the list built in
		 * doInBackground is never delivered.
		 */
		protected void onCancelled()	{
			System.gc();

			try	{
				if (connectionError)	{
					listener.onConnectionNotAvailable();
				} else if (emptyResult)	{
					listener.onLoadFinishEmpty();
				} else	{
					listener.onError();
				}
			} catch (NullPointerException e)	{}
		}
	}
}
