/*
 * Sets up a themed toolbar, registers the app bar with the shared ChromeController, and fills
 * content_frame with a ForumRootFragment in Timeline mode. Every later switch goes through show,
 * which replaces the content fragment, hides the search bar and up arrow, and makes the new
 * fragment the primary navigation fragment. showForum builds topic-list arguments from the forum
 * module and the signed-in user. The options menu maps its items to display modes, the forum tree,
 * the conversation box and the player. Topic and conversation picks come back through the two
 * listener interfaces.
 */
package com.wellaren.activity;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daily.abrajmgf.R;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.ExoMediaPlayerFragment;
import com.wellaren.fragment.forum.ForumBrowseFragment;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.core.config.AppConstants;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumModule;
import app.core.helper.ThemeColorHelper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's start: a toolbar, the search bar under it and a content frame that opens on the forum
 * module's latest topics. The options menu switches between the topic lists, the forums, the
 * messages and the player.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.OnForumSelectedListener, ForumConversationBoxFragment.OnConversationSelectedListener {
    /**
     * Parallel to MODES: the item at index i opens the mode at index i, so both arrays must change
     * together. For example, menu_latest opens Timeline.
     */
    public static final int[] MODE_ITEMS = {R.id.menu_latest, R.id.menu_unread, R.id.menu_subscribed, R.id.menu_participated, R.id.menu_started_by, R.id.menu_replied_by};
    public static final AppConstants.DisplayMode[] MODES = {AppConstants.DisplayMode.Timeline, AppConstants.DisplayMode.Unread, AppConstants.DisplayMode.Subscribed,
            AppConstants.DisplayMode.Participated, AppConstants.DisplayMode.StartedBy, AppConstants.DisplayMode.RepliedBy};
    public ApplicationContext appContext;
    public Toolbar toolbar;
    /**
     * hideToolbar and showToolbar set this at once, before their animation ends.
     */
    public boolean toolbarShown = true;

    /**
     * Holds a topic list, made from its own arguments, in forum_topic_root_frame and the forum
     * lists that the topic list opens in forum_browse_root_frame. With a "ForumId" argument, that
     * forum's child forums are listed there from the start.
     */
    public static class ForumRootFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.forum_root, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // On recreation the child fragment manager restores both fragments itself; adding them
            // again would stack duplicates.
            if (savedInstanceState == null) {
                Fragment fragment = new ForumTopicFragment();
                // Both children get this fragment's own arguments Bundle.
                fragment.setArguments(getArguments());
                FragmentTransaction ft = getChildFragmentManager().beginTransaction().replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
                // Browsing is chosen by the presence of "ForumId" alone, whatever the display
                // mode.
                if (getArguments().containsKey("ForumId")) {
                    Fragment browse = new ForumBrowseFragment();
                    browse.setArguments(getArguments());
                    ft.replace(R.id.forum_browse_root_frame, browse, "ForumBrowseFragment");
                }
                ft.commit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cast requires the app's Application class to be ApplicationContext, which holds the
        // shared managers and state.
        appContext = (ApplicationContext) getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String barColor = appContext.themeManager.getThemeConfig().ActionBarBgColor;
        // Color.parseColor throws IllegalArgumentException if the configured colour is malformed.
        toolbar.setBackgroundColor(Color.parseColor(barColor));
        // The title is black or white, depending on the bar colour's brightness.
        toolbar.setTitleTextColor(ThemeColorHelper.getForegroundColor(barColor));
        setSupportActionBar(toolbar);
        // ChromeController needs this view before its onHide or onShow is called.
        appContext.chromeController.bar = findViewById(R.id.app_bar);
        // Only a first start opens the default list; after recreation the fragment manager
        // restores the content that was shown.
        if (savedInstanceState == null) {
            showForum(AppConstants.DisplayMode.Timeline, null);
        }
    }

    /**
     * The user modes get the signed-in user's name and id; a guest has none. A browseForumId, such
     * as "-1" for the top level, also lists that forum's child forums.
     */
    public void showForum(AppConstants.DisplayMode mode, String browseForumId) {
        ForumModule module = appContext.forumManager.module;
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", module.id);
        args.putSerializable("ARG_DISPLAY_MODE", mode);
        // A guest's arguments simply lack both user keys.
        if (module.isLoggedIn()) {
            args.putString("ARG_USER_NAME", (String) module.currentUser.get("username"));
            args.putString("ARG_USER_ID", (String) module.currentUser.get("user_id"));
        }
        // The module id is stored again under "ModuleId" beside "ForumId", the pair the browse
        // list reads.
        if (browseForumId != null) {
            args.putString("ForumId", browseForumId);
            args.putLong("ModuleId", module.id);
        }
        show(new ForumRootFragment(), args);
    }

    /**
     * The search bar and the up arrow are hidden; a topic list shows the bar again where the search
     * mode asks for it, and the conversation box turns the arrow on. The fragment shown is the
     * primary navigation fragment, so the back key first pops its child back stack.
     */
    public void show(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        // commit is asynchronous, so the new fragment's view appears only on a later main-thread
        // pass, after the hiding below. That order lets a topic list show the search bar again.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).setPrimaryNavigationFragment(fragment).commit();
        // Hidden on every switch, so a screen that has no use for the bar never inherits it from
        // the one before.
        findViewById(R.id.app_bar_search).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Linear lookup in MODE_ITEMS; the first match opens its mode with no forum list.
        for (int i = 0; i < MODE_ITEMS.length; i++) {
            if (item.getItemId() == MODE_ITEMS[i]) {
                showForum(MODES[i], null);
                return true;
            }
        }
        if (item.getItemId() == R.id.menu_forums) {
            // Timeline with "-1" shows the latest topics and, beside them, the top-level forums.
            showForum(AppConstants.DisplayMode.Timeline, "-1");
            return true;
        }
        // The up arrow returns to the default latest-topics list.
        if (item.getItemId() == android.R.id.home) {
            showForum(AppConstants.DisplayMode.Timeline, null);
            return true;
        }
        if (item.getItemId() == R.id.menu_messages) {
            Bundle args = new Bundle();
            // The conversation box is given only the module id.
            args.putLong("ARG_MODULE_ID", appContext.forumManager.module.id);
            show(new ForumConversationBoxFragment(), args);
            return true;
        }
        if (item.getItemId() == R.id.menu_player) {
            // The player gets null as its arguments.
            show(new ExoMediaPlayerFragment(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onForumSelected(Long moduleId, String forumId, String topicId) {
        // Opening the topic is handed to ForumSearchActivity, with the ids as received.
        ForumSearchActivity.openTopic(this, moduleId, forumId, topicId);
    }

    /**
     * Shows the selected conversation's title and its participants' names.
     */
    @Override
    public void onConversationSelected(Long moduleId, String topicId) {
        // The conversation comes from the shared ForumState, so it must be stored there before
        // this callback.
        ForumConversation conversation = appContext.forumState.currentConversation;
        StringBuilder names = new StringBuilder();
        for (Object participant : conversation.participants.values()) {
            // Each user name arrives as bytes and is decoded as UTF-8, one name per line. trim
            // below removes the last newline.
            names.append(new String((byte[]) ((Map<String, Object>) participant).get("username"), StandardCharsets.UTF_8)).append('\n');
        }
        new AlertDialog.Builder(this).setTitle(conversation.title).setMessage(names.toString().trim()).show();
    }

    public boolean isToolbarShown() {
        return toolbarShown;
    }

    public void hideToolbar(Animator.AnimatorListener listener) {
        toolbarShown = false;
        // Moves the toolbar up by its bottom edge, taking it off the screen. The listener is set
        // on the view's animator and replaces any earlier one.
        toolbar.animate().translationY(-toolbar.getBottom()).setListener(listener);
    }

    public void showToolbar(Animator.AnimatorListener listener) {
        toolbarShown = true;
        // Returns to zero offset; the flag changes before the animation starts.
        toolbar.animate().translationY(0).setListener(listener);
    }
}
