/*
 * Labels the first two fields user name and password, hides the third, and masks the password. On
 * the background thread it signs in to the intent's module. On success it stores the returned
 * session in credentials and loads the current user before the form finishes.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.text.InputType;

import com.daily.abrajmgf.R;

import app.core.api.ForumClient;
import app.core.data.forum.ForumModule;

/**
 * Signs in to ARG_MODULE_ID's server, keeps the session in credentials and loads the current user.
 */
public class ForumSignInActivity extends ForumFormActivity {

    public ForumSignInActivity() {
        super(R.string.user_name, R.string.password, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the field's input type so the typed characters are masked.
        fields[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public ForumClient.ActionResult send(String[] values) throws Exception {
        ForumClient.ActionResult result = appContext.forumManager.signIn(moduleId, values[0], values[1]);
        // A failed result is returned unchanged, so the form shows the server's message and
        // nothing is stored.
        if (result.success) {
            ForumModule module = appContext.forumManager.getModule(moduleId);
            // The session is kept per module, as the token and secret strings from the result's
            // data map.
            appContext.credentials.save(module, (String) result.data.get("token"), (String) result.data.get("secret"));
            // Runs on the same background thread, so the user is loaded before onPostExecute
            // closes the form.
            appContext.forumManager.loadCurrentUser(moduleId);
        }
        return result;
    }
}
