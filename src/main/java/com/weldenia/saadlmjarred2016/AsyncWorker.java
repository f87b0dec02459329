package com.weldenia.saadlmjarred2016;

/**
 * A running track info task as the screens keep it, so that they can cancel it.
 * AsyncTask.cancel(boolean) implements it.
 */
public interface AsyncWorker {
    boolean cancel(boolean mayInterruptIfRunning);
}
