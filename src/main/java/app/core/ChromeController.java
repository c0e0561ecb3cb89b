/*
 * Slides bar up by its own bottom edge until it leaves the top of the screen, and back to zero
 * offset. bar must be assigned before either call.
 */
package app.core;

import android.view.View;

/**
 * Slides the bar under the toolbar away and back with it.
 */
public class ChromeController {
    public View bar;

    public void onHide() {
        bar.animate().translationY(-bar.getBottom());
    }

    public void onShow() {
        bar.animate().translationY(0);
    }
}
