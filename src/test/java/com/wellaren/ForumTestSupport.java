/*
 * Shared Robolectric setup for the forum tests. Before each test it starts the test forum server
 * on the port of the app's configured server address, and after each test it stops it. The helpers
 * start MainActivity and find the topic list or box. They sign in through the real forum manager
 * and set small page sizes. Because the app's loads run on background threads, idleUntil
 * alternates short sleeps with draining the main looper until a condition holds.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.daily.abrajmgf.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.core.data.forum.ForumListItem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.ForumServer;

/**
 * Starts the stand-in forum server at the settings' address for each test, and waits for the
 * app's background work.
 */
public abstract class ForumTestSupport {
    public ForumServer server;
    public ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Reads the port from the same string resource the app connects to, so both sides agree.
        server = new ForumServer(Uri.parse(app.getString(R.string.forum_server_url)).getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds: the sleep lets background work run, and
        // idle then delivers its main-thread callbacks.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            // The condition is checked once more, so one that turns true in the last round still
            // passes.
            throw new AssertionError("timed out");
        }
    }

    /**
     * Taps one of the list's rows as a finger would, so the list itself decides whether the row
     * takes clicks.
     */
    public static void tap(ListView list, View row) {
        // Lets pending main-thread work due within 100 ms run before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The centre of the row in the list's coordinates; a row with left 0, width 400, top 50
        // and height 100 gives (200, 100).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same time and place make a tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the list's delayed click handling, which is posted rather than done inside the
        // touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Leaves a stored session, as sign-in does, for the app to resume at its start.
     */
    public void signIn(String user) throws Exception {
        // Signs in to module 1 with the password made from the user name, e.g. "alice-pass" for
        // alice.
        Map<String, Object> session = app.forumManager.signIn(1, user, user + "-pass").data;
        app.credentials.save(app.forumManager.module, (String) session.get("token"), (String) session.get("secret"));
        app.forumManager.client.token = "";
    }

    public static List<String> titles(ForumTopicFragment list) {
        List<String> titles = new ArrayList<String>();
        // A null adapter gives an empty list.
        for (int i = 0; list.adapter != null && i < list.adapter.getCount(); i++) {
            ForumListItem item = list.adapter.getItem(i);
            // Forum rows use their forum name; every other row type uses its title.
            titles.add(item.type == ForumListItem.ItemType.Forum ? item.forumName : item.title);
        }
        return titles;
    }

    /**
     * Chooses one of MainActivity's menu items, and gives back the topic list it shows.
     */
    public static ForumTopicFragment show(MainActivity activity, int itemId) throws InterruptedException {
        shadowOf(activity).clickMenuItem(itemId);
        return topicList(activity);
    }

    /**
     * Lists that the activity creates from now on load pages of the given size.
     */
    public static void smallPages(FragmentActivity activity, final int size) {
        // The true flag extends the callback to nested child fragments, such as a topic list
        // inside a parent fragment.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle savedInstanceState) {
                // onFragmentCreated runs before the fragment loads anything, so the first page
                // already uses the new size.
                if (fragment instanceof ForumTopicFragment) {
                    ((ForumTopicFragment) fragment).pageSize = size;
                } else if (fragment instanceof ForumConversationBoxFragment) {
                    ((ForumConversationBoxFragment) fragment).pageSize = size;
                }
            }
        }, true);
    }

    public static MainActivity startMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first topic list load, so each test starts from a loaded screen.
        topicList(activity);
        return activity;
    }

    /**
     * The activity's topic list, once its load has finished.
     */
    public static ForumTopicFragment topicList(FragmentActivity activity) throws InterruptedException {
        // Commits pending fragment transactions before the first look at content_frame.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array because the lambda cannot assign to a local variable.
        final ForumTopicFragment[] list = new ForumTopicFragment[1];
        idleUntil(() -> {
            Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The topic list is either the content fragment itself or a child of it at
            // forum_topic_root_frame.
            list[0] = (ForumTopicFragment) (content instanceof ForumTopicFragment ? content
                    : content.getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame));
            // Done only once the list exists and its loader has finished.
            return list[0] != null && list[0].topicLoader != null && list[0].topicLoader.getStatus() == android.os.AsyncTask.Status.FINISHED;
        });
        return list[0];
    }
}
