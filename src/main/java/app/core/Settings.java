/*
 * Reads the search mode from app resources on every call, so it follows the build configuration
 * and cannot be changed at run time.
 */
package app.core;

import android.content.Context;

import com.daily.abrajmgf.R;

public class Settings {
    public final Context context;

    public Settings(Context context) {
        this.context = context;
    }

    /**
     * 1 shows the search item in the toolbar, 2 the search field in the bar under it.
     */
    public int getSearchMode() {
        return context.getResources().getInteger(R.integer.search_mode);
    }
}
