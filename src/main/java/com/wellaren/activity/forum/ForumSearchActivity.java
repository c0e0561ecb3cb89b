/*
 * Shows a ForumTopicFragment in search mode under a toolbar titled with the query, passing along
 * all of the intent's extras as its arguments. When the list reports a chosen topic, openTopic
 * builds the topic's web address and hands it to whichever app handles ACTION_VIEW. openTopic is
 * static so other activities can reuse it. It reads the title and announcement flag from the
 * shared forumState rather than from its parameters.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.daily.abrajmgf.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.core.api.ForumClient;
import app.core.config.AppConstants;
import app.core.data.forum.ForumListItem;

/**
 * Lists the topics that match ARG_SEARCH_QUERY in ARG_MODULE_ID's forums.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnForumSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
        // Only on a first create; after a recreation the fragment manager restores the existing
        // fragment, and replacing it again would restart its load.
        if (savedInstanceState == null) {
            // Copies every intent extra, so the fragment gets the query and module id as well as
            // the display mode added next.
            Bundle args = new Bundle(getIntent().getExtras());
            args.putSerializable("ARG_DISPLAY_MODE", AppConstants.DisplayMode.Search);
            Fragment fragment = new ForumTopicFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "ForumTopicFragment").commit();
        }
    }

    @Override
    public void onForumSelected(Long moduleId, String forumId, String topicId) {
        openTopic(this, moduleId, forumId, topicId);
    }

    /**
     * Opens the selected topic (forumState.selectedItem) at its web address.
     */
    public static void openTopic(Activity activity, Long moduleId, String forumId, String topicId) {
        // The title and announcement flag come from forumState.selectedItem, not from topicId, so
        // the caller must have stored the tapped topic there first; a null item throws here.
        ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
        ForumListItem topic = appContext.forumState.selectedItem;
        String url = ForumClient.buildTopicUrl(appContext.forumManager.getModule(moduleId), topicId, topic.title, forumId, topic.isAnnouncement);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
