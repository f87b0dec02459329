package com.weldenia.saadlmjarred2016;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Fetches the status line of a live stream's SHOUTcast-style server (http://host:port/7.html for
 * the stream URI given to execute(new String[]{uri})) off the main thread and parses it into a
 * LoadedTrack. On failure the callback gets onError(uri, code) and then
 * onTrackLoaded(LoadedTrack.empty()), so the screen always gets a result to close its progress
 * dialog with.
 */
public final class TrackLoadTask extends AsyncTask<String, Void, LoadedTrack> implements AsyncWorker {
    /** No server answers: the host is unknown, refuses the connection or stays silent. */
    public static final int ERROR_NO_ANSWER = -1;
    /** The server answered but the exchange broke off; asking again may work. */
    public static final int ERROR_READ_FAILED = -2;
    /** The server answered with something other than a status line (another page or an HTTP error). */
    public static final int ERROR_NOT_STATUS_LINE = -3;

    private static final int TIMEOUT_MILLIS = 10000;

    private TrackCallback listener;
    private String target;
    private int errorCode;

    public TrackLoadTask(TrackCallback callback) {
        this.listener = callback;
    }

    @Override
    protected LoadedTrack doInBackground(String... uris) {
        target = uris[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(target);
            connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // SHOUTcast v1 serves the page, not the stream, to a browser's user agent.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_NOT_STATUS_LINE;
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            LoadedTrack track = parse(body.toString("UTF-8"));
            if (track == null) {
                errorCode = ERROR_NOT_STATUS_LINE;
            }
            return track;
        } catch (MalformedURLException | UnknownHostException | ConnectException | SocketTimeoutException e) {
            // A malformed stream URI names no server to ask either.
            errorCode = ERROR_NO_ANSWER;
        } catch (IOException e) {
            errorCode = ERROR_READ_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Reads "current,status,peak,max,unique,bitrate,title" once the tags are stripped; the title
     * takes the rest of the line, commas included. Null when the text is not such a line.
     */
    private static LoadedTrack parse(String page) {
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new LoadedTrack(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], fields[6]);
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected void onPostExecute(LoadedTrack track) {
        if (this.isCancelled() || this.listener == null) return;
        if (track == null) {
            this.listener.onError(target, errorCode);
            track = LoadedTrack.empty();
        }
        this.listener.onTrackLoaded(track);
    }
}
