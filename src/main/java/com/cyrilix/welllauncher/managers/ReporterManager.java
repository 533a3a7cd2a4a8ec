/*
 * Sends a bug or improvement report to a web service on an AsyncTask and turns the outcome into
 * ReporterListener calls. startReportLoader starts the task only when the network is available.
 * doInBackground posts the report's fields under the POST_ names, and DocParser reads an integer
 * result code from the answer. RESULT_DONE goes to onLoadFinish and any other code to
 * onServerError; an IOException cancels the task, so onCancelled reports a missing connection.
 */
package com.cyrilix.welllauncher.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrilix.welllauncher.MainApplication;
import com.cyrilix.welllauncher.items.Report;
import com.cyrilix.welllauncher.managers.listeners.ReporterListener;
import com.cyrilix.welllauncher.utils.DocFactory;
import com.cyrilix.welllauncher.utils.DocParser;
import com.cyrilix.welllauncher.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a Report as POST form fields and maps the server's result code to listener callbacks. The
 * service's address is the system property welllauncher.report.url, whose default is URL.
 */
public class ReporterManager	{
	public static final String	URL = "http://203.0.113.10:90/SIMS/api.php";

	public static final int TYPE_BUG_ID = 1;
	public static final int TYPE_IMPROVEMENT_ID = 2;
	public static final int TYPE_HTTP_ERROR_ID = 3;

	/**
	 * Result codes read from the answer; RESULT_GENERAL_SERVER_ERROR_INT is also set locally when
	 * sending or parsing fails with a non-IO exception.
	 */
	public static final int RESULT_DONE = 0;
	public static final int RESULT_USER_BLOCKED = 1;
	public static final int RESULT_GENERAL_SERVER_ERROR_INT = 9;
	public static final int RESULT_NO_TITLE = 10;
	public static final int RESULT_NO_DESCRIPTION = 11;
	public static final int RESULT_NO_TYPE_ID = 12;
	public static final int RESULT_NO_DEVICE_ID = 13;
	public static final int RESULT_NO_VERSION_CODE = 14;
	public static final int RESULT_NO_VERSION_STRING = 15;

	/**
	 * Form field names under which the report's values go into the POST body.
	 */
	public static final String POST_TITLE = "title";
	public static final String POST_DESCRIPTION = "description";
	public static final String POST_TECH_DATA = "tech_data";
	public static final String POST_TYPE_ID = "type_id";
	public static final String POST_DEVICE_ID = "device_id";
	public static final String POST_VERSION_CODE = "version_code";
	public static final String POST_VERSION_STRING = "version_string";

	ReporterListener listener;

	/**
	 * The field is static, so every instance shares the context most recently passed to a
	 * constructor.
	 */
	static Context context;

	public ReporterManager(Context _context, ReporterListener _listener)	{
		this(_context);

		listener = _listener;
	}

	public ReporterManager(Context _context)	{
		context = _context;
	}

	public void setReporterListener(ReporterListener _listener)	{
		listener = _listener;
	}

	public void startReportLoader(Report _report)	{
		// Without a network no task is started, and the listener gets onConnectionNotAvailable at
		// once.
		if (Utils.isNetworkAvailable(context))	{
			new ReportLoader().execute(_report);
		} else	{
			listener.onConnectionNotAvailable();
		}
	}

	public class ReportLoader extends AsyncTask<Report, Void, Integer>	{
		boolean	localizationError;
		boolean	connectionError;

		@Override
		protected void onPreExecute()	{
			try	{
				listener.onLoadStart();
			} catch (NullPointerException e)	{}
		}

		@Override
		protected Integer doInBackground(Report... _data)	{
			Thread.currentThread().setContextClassLoader(MainApplication.class.getClassLoader());
			// The upload runs at the lowest Java thread priority.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			int	result = RESULT_DONE;

			Report	report = _data[0];

			try	{
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters.add(new BasicNameValuePair(POST_TITLE, report.getTitle()));
				postParameters.add(new BasicNameValuePair(POST_DESCRIPTION, report.getDescription()));
				postParameters.add(new BasicNameValuePair(POST_TECH_DATA, report.getTechData()));
				// The type id goes out as decimal text; for example, TYPE_BUG_ID becomes "1".
				postParameters.add(new BasicNameValuePair(POST_TYPE_ID, Integer.toString(report.getTypeId())));
				postParameters.add(new BasicNameValuePair(POST_DEVICE_ID, report.getDeviceId(context)));
				postParameters.add(new BasicNameValuePair(POST_VERSION_CODE, report.getVersionCode()));
				postParameters.add(new BasicNameValuePair(POST_VERSION_STRING, report.getVersionString()));

				result =  DocParser.parseBugReportResultFromDoc(
						DocFactory.getDocFromPostRequest(System.getProperty("welllauncher.report.url", URL), postParameters, false));
			} catch (IOException e)	{
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
				// returned value is ignored.
				cancel(true);
			} catch (Exception e)	{
				// An answer that can't be read, or a report that can't be sent, is a server error,
				// not a missing connection.
				result = RESULT_GENERAL_SERVER_ERROR_INT;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result)	{
			System.gc();

			try {
				// For example, a parsed code of 10 (RESULT_NO_TITLE) leads to onServerError(10).
				if (result == RESULT_DONE)	{
					listener.onLoadFinish();
				} else	{
					listener.onServerError(result);
				}
			} catch (NullPointerException e)	{}
		}

		protected void onCancelled()	{
			System.gc();

			try	{
				listener.onConnectionNotAvailable();
			} catch (NullPointerException e)	{}
		}
	}
}
