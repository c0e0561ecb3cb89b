/*
 * Reads the bar and button colours once, at construction, into one ThemeConfig that getThemeConfig
 * always hands out. The dark flag is read from resources on each call. MainActivity parses the
 * colour strings with Color.parseColor, so they must be in a form it accepts, such as #RRGGBB.
 */
package app.core;

import android.content.Context;

import com.daily.abrajmgf.R;

/**
 * The theme from the settings: dark or light, and the bar and button colours.
 */
public class ThemeManager {

    public static class ThemeConfig {
        public String ActionBarBgColor;
        public String FloatActionButtonBgColor;
    }

    public final Context context;
    public final ThemeConfig themeConfig = new ThemeConfig();

    public ThemeManager(Context context) {
        this.context = context;
        themeConfig.ActionBarBgColor = context.getString(R.string.action_bar_bg_color);
        themeConfig.FloatActionButtonBgColor = context.getString(R.string.fab_bg_color);
    }

    public boolean isDarkTheme() {
        return context.getResources().getBoolean(R.bool.dark_theme);
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }
}
