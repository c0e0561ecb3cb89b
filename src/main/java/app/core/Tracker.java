/*
 * Writes one info-level log line per screen shown, tagged "Tracker", with the screen enum's name.
 */
package app.core;

import android.util.Log;

import app.core.config.AppConstants;

/**
 * Stand-in for an analytics service, which is not rebuilt here: it only logs the screens shown.
 */
public class Tracker {

    public void trackScreen(AppConstants.Screen screen) {
        Log.i("Tracker", "screen " + screen);
    }
}
