/*
 * Fetches a configuration document over HTTP on a background AsyncTask and reports the outcome to
 * a listener on the main thread. download() stores the listener and ETag in fields, then starts a
 * task that copies both when it is constructed, so a later call does not change a task already
 * started. The task's background step calls downloadFromUrl, which checks coverage, sends a
 * conditional GET and packs status code, ETag, body and any exception into a Result. onPostExecute
 * then maps that status to success, unmodified or failure.
 */
package com.dalvito.android.cfgmgr.service;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvito.android.cfgmgr.util.ConnectivityStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A simple class for downloading the configuration file specified by the URL.
 */
public class JSONDownloader implements Downloader {
	public static final String IF_NONE_MATCH = "If-None-Match";
	private static final int RESULT_OK = HttpURLConnection.HTTP_OK;
	private static final int RESULT_UNMODIFIED = HttpURLConnection.HTTP_NOT_MODIFIED;
	protected Context context;
	protected int timeout;
	protected Downloader.DownloadListener listener;
	private String ifNoneMatchHeader;
	
	@Override
	public void download(String url, String etag, DownloadListener listener) {
		// These fields hold the latest call's values; each task copies the listener and etag
		// when it is created.
		this.listener = listener;
		this.ifNoneMatchHeader = etag;
		// The task's field initializers run during this constructor call, so it captures the
		// listener and etag just assigned above.
		new JSONDownloaderTask().execute(url);
	}
	
	public JSONDownloader(Context context, int timeout) {
		this.context = context;
		this.timeout = timeout;
	}
	
	private Result downloadFromUrl(String urlString, String etag) {
		Result result = new Result();
		// Without sufficient coverage no request is made: statusCode stays 0 and configString
		// stays null, so the task reports failure with this ConnectException.
		if(ConnectivityStatus.isCoverageSufficient(context)) {
			StringBuilder jsonString = new StringBuilder("");
			HttpURLConnection urlConnection = null;
			BufferedReader in = null;
			try {
				URL url = new URL(urlString);
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setConnectTimeout(this.timeout);
				urlConnection.setReadTimeout(this.timeout);
				urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
				// Sending the previous ETag lets the server answer 304 instead of resending an
				// unchanged body.
				urlConnection.setRequestProperty(IF_NONE_MATCH, etag);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();
				result.setStatusCode(urlConnection.getResponseCode());
				result.setEtag(urlConnection.getHeaderField("ETag"));
				// The body is read only for 200; for 304 or any other code, configString ends up
				// as an empty string.
				if(result.getStatusCode() == RESULT_OK) {
					InputStream inputStream = urlConnection.getInputStream();
					in = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					while((line = in.readLine()) != null) {
						// readLine drops line terminators, so lines are joined without separators;
						// for example "{\n\"a\":1\n}" becomes "{\"a\":1}".
						jsonString.append(line);
					}
				}
			} catch(Exception e) {
				// Resetting to 0 sends any failure after the response code was read, such as a
				// read timeout, to the task's failure branch.
				result.setStatusCode(0);
				result.setException(e);
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch(IOException ignored) {
					}
				}
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			result.setConfigString(jsonString.toString());
		} else {
			result.setException(new ConnectException("Unable to connect to network"));
		}
		return result;
	}
	
	protected class JSONDownloaderTask extends AsyncTask<String, Integer, Result> {
		private final Downloader.DownloadListener taskListener = JSONDownloader.this.listener;
		private final String taskEtag = JSONDownloader.this.ifNoneMatchHeader;

		@Override
		protected Result doInBackground(String... params) {
			return downloadFromUrl(params[0], taskEtag);
		}
		
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground. Any status other than 200 or 304, such
			// as 404 or 0, goes to failure; for an HTTP error status the exception passed is null
			// because none was set.
			switch(result.getStatusCode()) {
				case RESULT_OK:
					taskListener.success(result.getConfigString(),result.getEtag());
					break;
				case RESULT_UNMODIFIED:
					taskListener.unmodified();
					break;
				default:
					taskListener.failure("Unable to download config", result.getException());
					break;
			}
			
		}
	}
	
	/**
	 * statusCode stays 0 until a response code is read, and is 0 again if the download fails.
	 */
	private class Result {
		private String configString;
		private String eTag;
		private Exception exception;
		private int statusCode;

		public String getConfigString() {
			return configString;
		}
		public String getEtag() {
			return eTag;
		}
		public Exception getException() {
			return exception;
		}
		public int getStatusCode() {
			return statusCode;
		}
		public void setConfigString(String configString) {
			this.configString = configString;
		}
		public void setEtag(String etag) {
			this.eTag = etag;
		}
		public void setException(Exception exception) {
			this.exception = exception;
		}
		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
		
	}


	
	
}
