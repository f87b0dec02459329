package com.weldenia.saadlmjarred2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH, one start intent at a time, sending ACCEPT_HEADER as the Accept
 * header. An answer whose status is not 2xx or whose mime type is in UNACCEPTABLE_MIME_TYPES is an
 * ERROR. It broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE), each
 * with FROM_URI, TO_PATH and AUTOPLAY as given. A CANCEL start intent with FROM_URI stops that
 * download; a stopped or failed download leaves no file behind.
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.weldenia.saadlmjarred2016.FileDownloader.action.CANCEL";
    static final String BROADCAST_DOWNLOADING = "com.weldenia.saadlmjarred2016.FileDownloader.broadcast.DOWNLOADING";
    static final String BROADCAST_DOWNLOADED = "com.weldenia.saadlmjarred2016.FileDownloader.broadcast.DOWNLOADED";
    static final String BROADCAST_CANCELLED = "com.weldenia.saadlmjarred2016.FileDownloader.broadcast.CANCELLED";
    static final String BROADCAST_ERROR = "com.weldenia.saadlmjarred2016.FileDownloader.broadcast.ERROR";
    private static final String EXTRA_FROM_URI = "com.weldenia.saadlmjarred2016.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.weldenia.saadlmjarred2016.extra.TO_PATH";
    private static final String EXTRA_AUTOPLAY = "com.weldenia.saadlmjarred2016.extra.AUTOPLAY";
    private static final String EXTRA_ACCEPT_HEADER = "com.weldenia.saadlmjarred2016.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.weldenia.saadlmjarred2016.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_ERROR_MESSAGE = "com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE";

    /**
     * URI of the last CANCEL: set on the main thread at once, read by the running download between
     * reads, and cleared when the CANCEL intent's own turn comes on the worker thread.
     */
    private volatile String cancelUri;

    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelUri = intent.getStringExtra(EXTRA_FROM_URI);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // The download it stopped ran before this intent, so the request is used up.
            if (fromUri != null && fromUri.equals(cancelUri)) {
                cancelUri = null;
            }
            return;
        }
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);

        broadcast(BROADCAST_DOWNLOADING, fromUri, toPath, autoplay, null);
        File file = new File(toPath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                broadcast(BROADCAST_ERROR, fromUri, toPath, autoplay, "HTTP " + code + " for " + fromUri);
                return;
            }
            String contentType = connection.getContentType();
            String mimeType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.US);
            if (unacceptableTypes != null && unacceptableTypes.contains(mimeType)) {
                broadcast(BROADCAST_ERROR, fromUri, toPath, autoplay, "Unacceptable type " + mimeType + " for " + fromUri);
                return;
            }
            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (fromUri.equals(cancelUri)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                file.delete();
                broadcast(BROADCAST_CANCELLED, fromUri, toPath, autoplay, null);
            } else {
                broadcast(BROADCAST_DOWNLOADED, fromUri, toPath, autoplay, null);
            }
        } catch (IOException e) {
            file.delete();
            broadcast(BROADCAST_ERROR, fromUri, toPath, autoplay, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(String action, String fromUri, String toPath, boolean autoplay, String errorMessage) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        if (errorMessage != null) {
            intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        }
        sendBroadcast(intent);
    }
}
