/*
 * Robolectric tests that drive the forum topic list inside MainActivity against the in-process
 * forum server held by the shared test base, covering row rendering, the per-user list modes,
 * forum browsing, paging and refresh, posting, search, the long-press menu, the back key and
 * scroll-driven hiding of the bars. Each test starts its own activity, sometimes after signing a
 * user in by name, then reads results back through the fragment's fields such as adapter,
 * listView, fab and displayMode. The expected title lists also check order, since the server sorts
 * topics newest first. List positions passed to performItemClick count a header row at 0, while
 * row() indexes the adapter directly.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daily.abrajmgf.R;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.core.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForumTopicFragmentTest extends ForumTestSupport {

    /**
     * Alice's subscribed forum Off-topic, opened from the Subscribed list.
     */
    static ForumTopicFragment offTopic(MainActivity activity) throws InterruptedException {
        // Position 2 is the second entry after the header, Off-topic in the Subscribed list (Help,
        // Off-topic, ...). The click opens that forum in a new list, so the fragment is looked up
        // again rather than reused.
        show(activity, R.id.menu_subscribed).listView.performItemClick(null, 2, 0);
        return topicList(activity);
    }

    /**
     * The forum list pane beside the topic list.
     */
    static android.widget.ListView pane(ForumTopicFragment list) {
        // Child fragment transactions run on the main looper, so it is drained first; otherwise
        // the forum pane fragment may not exist yet and the lookup below would fail.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The cast holds only while the fragment in forum_browse_root_frame has a ListView as its
        // root view.
        return (android.widget.ListView) list.getParentFragment().getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame).getView();
    }

    View row(ForumTopicFragment list, int index) {
        // Builds a fresh row from the adapter rather than reading a laid-out child. The index is
        // therefore an adapter index with no header offset, and rows that are off screen can still
        // be checked.
        return list.adapter.getView(index, null, list.listView);
    }

    String text(View row, int id) {
        View view = row.findViewById(id);
        // GONE or INVISIBLE both give null. This lets an assertion list "hidden" next to shown
        // values, as the Bob row check does.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void timelineRowsShowTheTopicsAsTheUserSeesThem() throws Exception {
        signIn("alice");
        ForumTopicFragment list = topicList(startMain());
        // Twelve topics in newest-first order. The small-page test further down cuts this same
        // sequence into pages of five.
        assertEquals(Arrays.asList("Hello from Alice", "Bob says hi", "App crashes on start", "Read this before posting", "Forum rules", "Old thread about widgets",
                "Spam that was removed", "Fonts look blurry", "Favourite books", "Weekend plans", "Pinned: known issues", "Holiday photos"), titles(list));
        // No loading footer here. In the small-page test a full first page leaves one.
        assertEquals(0, list.listView.getFooterViewsCount());
        // Adapter indices 0, 1, 6 and 11 are the first, second, seventh and last titles asserted
        // above.
        View hello = row(list, 0), bob = row(list, 1), spam = row(list, 6), holiday = row(list, 11);
        // Counts, with both breakers when replies, views and time all show.
        assertEquals(Arrays.asList("Alice Moore", "2", "12", "3"), Arrays.asList(text(hello, R.id.topicauthor), text(hello, R.id.reply_num), text(hello, R.id.view_num), text(hello, R.id.like_num)));
        assertEquals(View.VISIBLE, hello.findViewById(R.id.breaker).getVisibility());
        assertEquals(View.VISIBLE, hello.findViewById(R.id.breaker2).getVisibility());
        // No replies or likes: only the view breaker; the user name stands in for a display name.
        assertEquals(Arrays.asList("bob", null, "5", null), Arrays.asList(text(bob, R.id.topicauthor), text(bob, R.id.reply_num), text(bob, R.id.view_num), text(bob, R.id.like_num)));
        assertEquals(View.GONE, bob.findViewById(R.id.breaker).getVisibility());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.breaker2).getVisibility());
        // An empty author is still shown: text() returns "" rather than null, so the view stays
        // VISIBLE with blank text.
        assertEquals("", text(holiday, R.id.topicauthor));
        // Today's topics show the time, older ones the date.
        assertTrue(text(hello, R.id.topictime).contains(":"));
        // The removed topic is older than today, so its time cell holds a date instead of a clock
        // time.
        assertTrue(text(spam, R.id.topictime).contains("/"));
        // Checks the strike-through bit by masking the paint flags. The next line proves a normal
        // topic lacks it.
        assertTrue((((TextView) spam.findViewById(R.id.topictitle)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue((((TextView) hello.findViewById(R.id.topictitle)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == 0);
        // Alice has read Bob's topic: it is dimmed.
        assertEquals(ContextCompat.getColor(app, R.color.theme_light_footer), ((TextView) bob.findViewById(R.id.topictitle)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.theme_light_title), ((TextView) hello.findViewById(R.id.topictitle)).getCurrentTextColor());
    }

    @Test
    public void userModesListTheSignedInUsersTopics() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        // Unread drops exactly Bob says hi, Read this before posting and Forum rules from the full
        // list, which are the topics Alice has read.
        assertEquals(Arrays.asList("Hello from Alice", "App crashes on start", "Old thread about widgets", "Spam that was removed", "Fonts look blurry",
                "Favourite books", "Weekend plans", "Pinned: known issues", "Holiday photos"), titles(show(activity, R.id.menu_unread)));
        // Participated is the union of started and replied. Here that is the three started topics
        // below plus the two replied ones, five in all, kept in time order.
        assertEquals(Arrays.asList("Hello from Alice", "App crashes on start", "Read this before posting", "Favourite books", "Weekend plans"),
                titles(show(activity, R.id.menu_participated)));
        assertEquals(Arrays.asList("Hello from Alice", "Read this before posting", "Favourite books"), titles(show(activity, R.id.menu_started_by)));
        assertEquals(Arrays.asList("App crashes on start", "Weekend plans"), titles(show(activity, R.id.menu_replied_by)));
    }

    @Test
    public void startedByAGuestShowsTheServersMessage() throws Exception {
        // No one is signed in, so the user lookup behind Started by fails. The server's result
        // text reaches the toast, and the empty view replaces the list.
        ForumTopicFragment list = show(startMain(), R.id.menu_started_by);
        assertEquals("There is no such user", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals(View.GONE, list.listView.getVisibility());
    }

    @Test
    public void subscribedForumsLeadToSubForumsAndTheirTopics() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        ForumTopicFragment list = show(activity, R.id.menu_subscribed);
        // Subscribed forums come before subscribed topics in the same list.
        assertEquals(Arrays.asList("Help", "Off-topic", "App crashes on start", "Favourite books"), titles(list));
        // Help has sub-forums: they are listed beside the topics.
        list.listView.performItemClick(null, 1, 0);
        android.widget.ListView forums = pane(list);
        assertEquals(Arrays.asList("Android help", "Desktop help"), Arrays.asList(forums.getItemAtPosition(0), forums.getItemAtPosition(1)));
        // Android help is a leaf: its topics, the announcement and the stickies first.
        forums.performItemClick(null, 0, 0);
        list = topicList(activity);
        assertEquals(AppConstants.DisplayMode.Browse, list.displayMode);
        // The announcement comes first, then stickies, then ordinary topics. This follows the
        // server's ANN, TOP and plain modes of get_topic.
        assertEquals(Arrays.asList("Forum rules", "Pinned: known issues", "Read this before posting", "App crashes on start", "Old thread about widgets"), titles(list));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.topic_ann).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.topic_sticky).getVisibility());
        // Row 4 is Old thread about widgets, which carries the closed icon.
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.close).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsPagesAndRefreshStartsAgain() throws Exception {
        MainActivity activity = startMain();
        // Pages of five rows make the twelve topics span three loads: 5, 5 and 2.
        smallPages(activity, 5);
        ForumTopicFragment list = show(activity, R.id.menu_latest);
        assertEquals(5, list.adapter.getCount());
        assertEquals(1, list.listView.getFooterViewsCount());
        AbsListView.OnScrollListener scroll = shadowOf(list.listView).getOnScrollListener();
        // First visible 3 plus 4 visible reaches the total of 7 (header, five rows, footer), so
        // the end is in sight and page two loads, giving 10 rows.
        scroll.onScroll(list.listView, 3, 4, 7);
        assertEquals(10, topicList(activity).adapter.getCount());
        // The last page is short: the footer goes.
        scroll.onScroll(list.listView, 8, 4, 12);
        topicList(activity);
        // Index 11 is the twelfth and last topic.
        assertEquals("Holiday photos", list.adapter.getItem(11).title);
        assertEquals(0, list.listView.getFooterViewsCount());
        // Refresh reloads from the first page; a second one while that load runs is ignored.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // After a refresh only the first page of 5 is held.
        assertEquals(5, topicList(activity).adapter.getCount());
        // Dropping a row locally and then refreshing shows that the refresh refetches from the
        // server instead of keeping the adapter's rows.
        list.adapter.remove(list.adapter.getItem(0));
        list.onRefresh();
        assertEquals(Arrays.asList("Hello from Alice", "Bob says hi", "App crashes on start", "Read this before posting", "Forum rules"), titles(topicList(activity)));
        // Paging goes on after the reload.
        assertEquals(1, list.listView.getFooterViewsCount());
        // The same scroll numbers as before apply again, because the counts are back to a single
        // page.
        scroll.onScroll(list.listView, 3, 4, 7);
        assertEquals(10, topicList(activity).adapter.getCount());
        // A page that fails to load leaves the rows shown, and a tap on the loading footer opens
        // nothing.
        server.stop();
        scroll.onScroll(list.listView, 8, 4, 12);
        assertEquals(10, topicList(activity).adapter.getCount());
        assertEquals(View.VISIBLE, list.listView.getVisibility());
        // With the header and ten rows before it, the footer sits at position 11. Selecting 10
        // brings it into view before the tap.
        list.listView.setSelection(10);
        tap(list.listView, list.footerView);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        topicList(activity);
        // Once the server is back, scrolling asks for the page again.
        server = new stubs.ForumServer(server.getPort());
        scroll.onScroll(list.listView, 8, 4, 12);
        assertEquals(12, topicList(activity).adapter.getCount());
    }

    @Test
    public void aGuestBrowsesTheForumTreeAndSignsIn() throws Exception {
        MainActivity activity = startMain();
        // A guest's Subscribed list is empty, because the server answers guests with an empty
        // array for that call.
        assertEquals(0, titles(show(activity, R.id.menu_subscribed)).size());
        android.widget.ListView forums = pane(show(activity, R.id.menu_forums));
        assertEquals(Arrays.asList("Community", "Off-topic"), Arrays.asList(forums.getItemAtPosition(0), forums.getItemAtPosition(1)));
        // Community is a category: its child forums are listed, and Introductions opens its topics.
        forums.performItemClick(null, 0, 0);
        forums = pane(topicList(activity));
        assertEquals(Arrays.asList("Introductions", "Help"), Arrays.asList(forums.getItemAtPosition(0), forums.getItemAtPosition(1)));
        forums.performItemClick(null, 0, 0);
        ForumTopicFragment list = topicList(activity);
        assertEquals(AppConstants.DisplayMode.Browse, list.displayMode);
        assertEquals(Arrays.asList("Hello from Alice", "Bob says hi"), titles(list));
        // For a guest the floating button starts sign-in, not the compose screen.
        list.fab.performClick();
        // Builds the sign-in screen from the intent the activity just started, so it receives
        // whatever extras the app put there.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // fields[0] holds the user name and fields[1] the password.
        signIn.fields[0].setText("alice");
        signIn.fields[1].setText("alice-pass");
        signIn.findViewById(R.id.send).performClick();
        // Success is detected by the sign-in screen finishing. A refused login keeps it open.
        idleUntil(signIn::isFinishing);
        // The guest's empty Subscribed list was dropped at sign-in.
        assertEquals(Arrays.asList("Help", "Off-topic", "App crashes on start", "Favourite books"), titles(show(activity, R.id.menu_subscribed)));
    }

    @Test
    public void newTopicFromTheFloatingButton() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        ForumTopicFragment list = offTopic(activity);
        assertEquals(View.VISIBLE, list.fab.getVisibility());
        // A guest is sent to sign in; a refused sign-in stays with the server's message.
        list.forumModule.currentUser = null;
        list.fab.performClick();
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        signIn.fields[0].setText("alice");
        signIn.fields[1].setText("wrong");
        signIn.findViewById(R.id.send).performClick();
        // A refused login leaves the screen open with the server's message, so the wait is on the
        // toast rather than on finishing.
        idleUntil(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        signIn.fields[1].setText("alice-pass");
        signIn.findViewById(R.id.send).performClick();
        idleUntil(signIn::isFinishing);
        assertTrue(list.forumModule.isLoggedIn());
        // A signed-in user posts; the list reloads with the new topic.
        list.fab.performClick();
        // The compose screen is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        ForumNewTopicActivity compose = Robolectric.buildActivity(ForumNewTopicActivity.class, post.intent).setup().get();
        // fields[1] is the subject and fields[2] the body. fields[0] is left as the intent set it.
        compose.fields[1].setText("Trail maps");
        compose.fields[2].setText("Where do you find them?");
        compose.findViewById(R.id.send).performClick();
        idleUntil(compose::isFinishing);
        // Robolectric does not route results between activities, so the compose screen's result
        // code is handed back by hand. This is what triggers the reload.
        shadowOf(activity).receiveResult(post.intent, shadowOf(compose).getResultCode(), null);
        // The new topic leads the list because it carries the current time and the server sorts
        // newest first.
        assertEquals(Arrays.asList("Trail maps", "Favourite books", "Weekend plans", "Holiday photos"), titles(topicList(activity)));
    }

    @Test
    public void searchOpensTheMatchingTopics() throws Exception {
        ForumTopicFragment list = topicList(startMain());
        // Passing true submits the query, which starts the search screen rather than only filling
        // the box.
        list.searchView.setQuery("crash", true);
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
        assertEquals("crash", search.getSupportActionBar().getTitle());
        // Search matches title or content, ignoring case, so only the crash topic contains
        // "crash".
        assertEquals(Arrays.asList("App crashes on start"), titles(topicList(search)));
    }

    @Test
    public void longPressSubscribesAndSharesThePressedTopic() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        // Four subscriptions before the long press. The last step checks that the list grows.
        assertEquals(4, show(activity, R.id.menu_subscribed).adapter.getCount());
        ForumTopicFragment list = show(activity, R.id.menu_latest);
        // "Bob says hi" is list position 2, under the header; Alice hasn't subscribed to it.
        View pressed = list.getChildViewAt(2);
        list.listView.showContextMenuForChild(pressed);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bob says hi", shadowOf(menu).getTitle());
        // Item 0 subscribes. The icon shows at once, before the request returns.
        shadowOf(menu).clickOnItem(0);
        assertEquals(View.VISIBLE, pressed.findViewById(R.id.subscribe_icon).getVisibility());
        // Waits for the subscribe request to finish before opening the menu again.
        idleUntil(() -> list.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        list.listView.showContextMenuForChild(pressed);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Sharing goes through a chooser, which wraps the real send intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share text is the title, a blank line, then the topic link with the forum id and the
        // URL-encoded title.
        assertEquals("Bob says hi\n\nhttp://127.0.0.1:18631/topic/2?f=2&title=Bob%20says%20hi", share.getStringExtra(Intent.EXTRA_TEXT));
        // A guest can't subscribe: only sharing is offered.
        list.forumModule.currentUser = null;
        list.listView.showContextMenuForChild(pressed);
        // A single entry remains: share.
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
        // The Subscribed list is fetched again, with the new topic.
        app.forumManager.loadCurrentUser(1);
        assertTrue(titles(show(activity, R.id.menu_subscribed)).contains("Bob says hi"));
    }

    @Test
    public void theBackKeyLeavesAnOpenedForum() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        assertEquals(AppConstants.DisplayMode.Browse, offTopic(activity).displayMode);
        // Back inside an opened forum returns to the list it came from and does not close the
        // activity.
        activity.onBackPressed();
        assertEquals(AppConstants.DisplayMode.Subscribed, topicList(activity).displayMode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingATopicOpensItsLink() throws Exception {
        MainActivity activity = startMain();
        // Position 3, after the header, is the third topic, App crashes on start.
        topicList(activity).listView.performItemClick(null, 3, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The topic link is opened as a plain VIEW intent on its URL.
        assertEquals("http://127.0.0.1:18631/topic/3?f=4&title=App%20crashes%20on%20start", intent.getDataString());
    }

    @Test
    public void scrollingUpHidesTheButtonAndBarsAndDownShowsThem() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        ForumTopicFragment list = offTopic(activity);
        // UP hides both the floating button and the toolbar.
        list.onUpOrCancelMotionEvent(ScrollState.UP);
        assertTrue(list.fab.isHidden());
        assertFalse(activity.isToolbarShown());
        // One second lets the hide animation finish, so the bars end up translated above the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(activity.toolbar.getTranslationY() < 0);
        assertTrue(activity.findViewById(R.id.app_bar).getTranslationY() < 0);
        list.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertFalse(list.fab.isHidden());
        assertTrue(activity.isToolbarShown());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // After showing again, the app bar's translation must be exactly 0 (delta 0).
        assertEquals(0, activity.findViewById(R.id.app_bar).getTranslationY(), 0);
    }
}
