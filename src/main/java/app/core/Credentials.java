/*
 * Keeps one token and one secret per forum module in a private preferences file. The keys carry
 * the module id, so modules never overwrite each other, and a getter answers null when nothing has
 * been saved.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.forum.ForumModule;

/**
 * Each module's session token and secret, written by sign-in.
 */
public class Credentials {
    public final SharedPreferences preferences;

    public Credentials(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getAccessToken(ForumModule module) {
        return preferences.getString("token_" + module.id, null);
    }

    public String getTokenSecret(ForumModule module) {
        return preferences.getString("secret_" + module.id, null);
    }

    /**
     * Both values are written in one edit. apply writes to disk in the background, but a read
     * right after already sees the new values.
     */
    public void save(ForumModule module, String token, String secret) {
        preferences.edit().putString("token_" + module.id, token).putString("secret_" + module.id, secret).apply();
    }
}
