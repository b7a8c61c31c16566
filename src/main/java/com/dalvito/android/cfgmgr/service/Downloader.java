package com.dalvito.android.cfgmgr.service;

/**
 * Fetches the configuration at a URL, sending the cached etag so an unchanged file is not sent
 * again. The listener is called on the main thread.
 */
public interface Downloader {

	void download(String url, String etag, DownloadListener listener);

	interface DownloadListener {
		/** A new configuration (200) with the etag the server gave it. */
		void success(String configString, String etag);

		/** The server still holds the cached configuration (304). */
		void unmodified();

		void failure(String message, Exception e);
	}
}
