package com.weldenia.saadlmjarred2016;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then tells its DeleteTask on the main thread
 * whether every one of them is gone.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteTask deleteTask;

    FileCheckTask(DeleteTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean gone = true;
        for (String path : paths) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                gone = false;
            }
        }
        return gone;
    }

    @Override
    protected void onPostExecute(Boolean gone) {
        deleteTask.onFileChecked(gone);
    }
}
