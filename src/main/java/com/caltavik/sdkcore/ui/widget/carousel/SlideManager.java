/*
 * Downloads a JSON list of slides from a URL on an AsyncTask, optionally inserts a size suffix
 * into each image name, and prefetches every image through the carousel's Picasso instance. Each
 * image that finishes, whether it succeeded or failed, increments a shared counter. The background
 * thread waits on a ConditionVariable until that counter reaches the list size. Afterwards failed
 * slides are dropped, the rest are reindexed and stored, and the listener receives either the
 * finished list or a failure message. The listener also hears as soon as the first slide's image
 * arrives.
 */
package com.caltavik.sdkcore.ui.widget.carousel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.caltavik.sdkcore.networking.ConnectivityStatus;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideManagerListener;
import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntry;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class SlideManager {

    private static final String TAG = "SlideManager";

    protected ObjectMapper mapper;
    /**
     * Opened by onProgressUpdate once every image has reported, releasing the background thread
     * waiting in doInBackground.
     */
    private final ConditionVariable conditionalVariable = new ConditionVariable();
    private ArrayList<SlideEntry> errorEntries;
    private ArrayList<SlideEntry> slideEntries;
    private Context context;
    /**
     * Total and progress counters, shared between the image callbacks and the background thread
     * and guarded by the manager's lock.
     */
    private int amountToDownload;
    private int amountDownloaded;
    protected String sizeSuffix;
    protected SlideManagerListener listener;
    private AsyncTask<String, SlideEntry, Void> task;

    public SlideManager() {
        mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * Starts work only when no task exists, and task is set here and not cleared, so later calls
     * on the same manager do nothing. A null suffix or listener keeps the value set earlier.
     * Without sufficient coverage the listener is told at once and no task is created.
     */
    public void downloadFromUrl(Context context, String URL, String sizeSuffix, SlideManagerListener listener) {
        if (task == null) {
            this.context = context;
            if (sizeSuffix != null) {
                this.sizeSuffix = sizeSuffix;
            }
            if (listener != null) {
                this.listener = listener;
            }
            if (ConnectivityStatus.isCoverageSufficient(context)) {
                task = new SlideBatchDownloader().execute(URL);
            } else {
                this.listener.onDownloadFailure("Network is down");
            }
        }
    }

    public void cancelDownload() {
        if (task != null) {
            task.cancel(true);
        }
    }

    public SlideEntry getSlideEntry(int index) {
        return slideEntries.get(index);
    }

    public ArrayList<SlideEntry> getSlides() {
        return slideEntries;
    }

    /**
     * True once a download has stored its list or setSlideEntries supplied one, even an empty
     * list.
     */
    public boolean hasSlides() {
        return slideEntries != null;
    }


    public void setSlideEntries(ArrayList<SlideEntry> slideEntries) {
        this.slideEntries = slideEntries;
    }


    class SlideBatchDownloader extends AsyncTask<String, SlideEntry, Void> {

        private Exception exception;

        protected String downloadMetadata(String url) throws IOException {
            HttpURLConnection connection;
            InputStream inputStream;
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setDoInput(true);
            connection.connect();
            StringBuilder metadataBuilder = new StringBuilder();
            inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                metadataBuilder.append(line);
            }
            return metadataBuilder.toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String url = downloadMetadata(params[0]);

                ArrayList<SlideEntry> entries = mapper.readValue(url, new TypeReference<ArrayList<SlideEntry>>() {
                });
                // A fresh failure list for this run; onPostExecute sets it back to null when done.
                errorEntries = new ArrayList<>();
                amountToDownload = entries.size();

                if (!entries.isEmpty()) {
                    // Only this entry can trigger onFirstDownloaded, and only if its image loads.
                    entries.get(0).setFirst(true);
                    for (final SlideEntry entry : entries) {
                        StringBuilder imageNameBuilder;
                        if (null != sizeSuffix) {
                            // The suffix goes before the last dot, so "img/photo.jpg" with
                            // "_large" becomes "img/photo_large.jpg". A name without a dot gives
                            // -1 and insert throws, which the IOException handler does not catch.
                            int dotIndex = entry.getImage().lastIndexOf('.');
                            imageNameBuilder = new StringBuilder(entry.getImage());
                            imageNameBuilder.insert(dotIndex, sizeSuffix);
                            entry.setImage(imageNameBuilder.toString());
                        }
                        entry.setIndex(entries.indexOf(entry));
                        Log.d(TAG, "retrieving image: " + entry.getImage());
                        // NO_CACHE makes Picasso skip its disk cache and go to the network. Each
                        // callback, on success or error, reports the entry through
                        // onProgressUpdate so it is counted.
                        Carousel.picasso(context).load(entry.getImage()).networkPolicy(NetworkPolicy.NO_CACHE).fetch(new Callback() {
                            @Override
                            public void onSuccess() {
                                onProgressUpdate(entry); //fire on progress update when one file is done
                            }

                            @Override
                            public void onError(Exception e) {
                                //just continue even if the image failed...
                                Log.e("Carousel", "Error loading image", e);
                                entry.setHasError(true);
                                onProgressUpdate(entry);
                            }
                        });
                    }
                }

                //block thread so that all of the images can finish download
                if (amountDownloaded != amountToDownload) {
                    // The wait is skipped if every callback has already run.
                    conditionalVariable.block();
                }

                // The list is published only after every image has reported, so hasSlides stays
                // false while the download runs.
                slideEntries = entries;

            } catch (IOException e) {
                // Kept for onPostExecute, which turns it into a failure message for the listener.
                exception = e;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(SlideEntry... values) {
            super.onProgressUpdate(values);
            // Locks the outer manager so that counting, adding to errorEntries and the final open
            // are done as one step.
            synchronized (SlideManager.this) {
                amountDownloaded++;
                SlideEntry entry = values[0];
                // A failed first slide goes to the error list and does not fire onFirstDownloaded.
                if (entry.hasError()) {
                    errorEntries.add(entry);
                } else if (entry.isFirst()) {
                    listener.onFirstDownloaded(entry);
                }
                if (amountDownloaded == amountToDownload) {
                    conditionalVariable.open();
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(TAG, "Download complete");

            if (exception != null) {
                listener.onDownloadFailure(exception.toString());
            } else {
                // Drops failed slides before the listener sees the list, and builds their names
                // into a newline-separated message.
                slideEntries.removeAll(errorEntries);
                String errorText = "";
                for (SlideEntry errorEntry : errorEntries) {
                    errorText += "\n" + errorEntry.getImage();
                }
                // Counts as a failure only when every reported image failed. For example, with 3
                // entries of which 3 failed, the counts match; with 1 failed out of 3, the failure
                // is only logged. An empty list gives 0 == 0 and fails with empty text.
                if (hasError()) {
                    listener.onDownloadFailure(errorText);
                } else {
                    if (StringUtils.isNotBlank(errorText)) {
                        Log.d(TAG, "Some images failed to download:" + errorText);
                    }
                    // Reindexes after removal so indexes stay contiguous: with entries 0, 1 and 2
                    // where 1 failed, the survivors become 0 and 1.
                    for (final SlideEntry entry : slideEntries) {
                        entry.setIndex(slideEntries.indexOf(entry));
                    }
                    listener.onDownloadFinished(slideEntries);
                }
            }
            errorEntries = null;
        }

        private boolean hasError() {
            return (errorEntries.size() == amountDownloaded);
        }
    }

}
