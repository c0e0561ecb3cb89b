package app.core.util;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread and the other steps on it. A cancel in onPreExecute
 * keeps doInBackground from running.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
