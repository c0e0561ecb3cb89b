/*
 * Hides the first field and posts a topic with the subject and body to the forum whose id comes
 * from ARG_FORUM_ID in the intent.
 */
package com.wellaren.activity.forum;

import com.daily.abrajmgf.R;

import app.core.api.ForumClient;

/**
 * Posts a topic to ARG_FORUM_ID.
 */
public class ForumNewTopicActivity extends ForumFormActivity {

    public ForumNewTopicActivity() {
        super(0, R.string.subject, R.string.body);
    }

    @Override
    public ForumClient.ActionResult send(String[] values) throws Exception {
        // Uses values[1] and values[2] because the first field is hidden; the forum id is read
        // from the intent at send time.
        return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), values[1], values[2]);
    }
}
