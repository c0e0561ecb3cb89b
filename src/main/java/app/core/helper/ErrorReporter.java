/*
 * Sends caught exceptions and errors to the log at error level, tagged "ErrorReporter", with their
 * stack traces.
 */
package app.core.helper;

import android.util.Log;

/**
 * Logs what the screens catch.
 */
public class ErrorReporter {

    public static void reportException(Exception ex) {
        Log.e("ErrorReporter", "Exception", ex);
    }

    public static void reportError(Error err) {
        Log.e("ErrorReporter", "Error", err);
    }
}
