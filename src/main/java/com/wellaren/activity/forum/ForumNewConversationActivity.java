/*
 * Labels the three fields recipients, subject and body, and hands their texts in that order, with
 * the intent's module id, to the forum manager's newConversation.
 */
package com.wellaren.activity.forum;

import com.daily.abrajmgf.R;

import app.core.api.ForumClient;

/**
 * Starts a private conversation with the given users.
 */
public class ForumNewConversationActivity extends ForumFormActivity {

    public ForumNewConversationActivity() {
        super(R.string.recipients, R.string.subject, R.string.body);
    }

    @Override
    public ForumClient.ActionResult send(String[] values) throws Exception {
        return appContext.forumManager.newConversation(moduleId, values[0], values[1], values[2]);
    }
}
