/*
 * Robolectric tests of the private-message box reached from MainActivity's messages menu item.
 * They run against the forum server started by ForumTestSupport. They cover paging and refresh, a
 * guest's error message, the up arrow, composing through the form activities, and the dialog that
 * opens on a tap. Each test waits on the box's loadTask through idleUntil before it checks the
 * adapter, the footer, toasts or dialogs.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.daily.abrajmgf.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;

import app.core.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumConversationBoxFragmentTest extends ForumTestSupport {

    /**
     * First runs the main looper so the menu click's fragment transaction commits, then waits for
     * the box's current load to finish; works for later loads too.
     */
    static ForumConversationBoxFragment box(MainActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ForumConversationBoxFragment box = (ForumConversationBoxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        idleUntil(() -> box.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        return box;
    }

    /**
     * Returns null for a view that is not visible, so tests can assert that a field is hidden.
     */
    static String text(View row, int id) {
        View view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void aSignedInUsersBoxListsPagesAndRefreshes() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        // Must come before the box is created, since the page size is set as its fragment is
        // created; with 2, the first page holds two rows.
        smallPages(activity, 2);
        shadowOf(activity).clickMenuItem(R.id.menu_messages);
        ForumConversationBoxFragment box = box(activity);
        // Reaching the footer loads the next page, which is short and removes the footer.
        shadowOf(box.listView).getOnScrollListener().onScroll(box.listView, 0, 4, 4);
        idleUntil(() -> !box.hasMore && box.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        // Page is counted from zero, so 1 means the second page has loaded; 3 rows means it
        // brought just one.
        assertEquals(1, box.page);
        assertEquals(3, box.adapter.getCount());
        assertEquals(0, box.listView.getFooterViewsCount());
        View meetup = box.adapter.getView(0, null, box.listView), untitled = box.adapter.getView(1, null, box.listView);
        assertEquals("Meetup next week", text(meetup, R.id.conversationtitle));
        assertEquals("bob", text(meetup, R.id.conversationauthor));
        assertTrue(text(meetup, R.id.conversationtime).contains(":"));
        // The author left this one: the id stands in for the name, and an empty title is hidden.
        assertEquals(null, text(untitled, R.id.conversationtitle));
        assertEquals("9", text(untitled, R.id.conversationauthor));
        // A date separator rather than a clock time, so this conversation is older than the first.
        assertTrue(text(untitled, R.id.conversationtime).contains("/"));
        // Refresh starts again from the first page, with the footer back, and paging goes on.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The refresh empties the adapter at once, before the new load returns.
        assertEquals(0, box.adapter.getCount());
        assertEquals(1, box.listView.getFooterViewsCount());
        box(activity);
        shadowOf(box.listView).getOnScrollListener().onScroll(box.listView, 0, 4, 4);
        idleUntil(() -> !box.hasMore && box.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, box.adapter.getCount());
        // With a full first page, a page that fails to load leaves the rows shown, and a tap on
        // the loading footer shows nothing.
        for (int i = 0; i < 3; i++) {
            // Three more conversations, for six in all, so a first page of five is full and leaves
            // more to load.
            app.forumManager.newConversation(1, "bob", "Note " + i, "Hi");
        }
        box.pageSize = 5;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        box(activity);
        // Stopping the server makes the next page's load fail.
        server.stop();
        // Rows 2 to 6 visible out of 7 items (five rows plus the footer) reaches the end and
        // starts the failing load.
        shadowOf(box.listView).getOnScrollListener().onScroll(box.listView, 2, 5, 7);
        box(activity);
        assertEquals(5, box.adapter.getCount());
        assertEquals(View.VISIBLE, box.listView.getVisibility());
        // Position 5 is the footer, since the adapter holds rows 0 to 4.
        box.listView.setSelection(5);
        tap(box.listView, box.footerView);
        // No dialog means the footer tap was not handled as a conversation click.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aGuestsBoxShowsTheServersMessage() throws Exception {
        // No signIn, so the server treats the app as a guest.
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_messages);
        ForumConversationBoxFragment box = box(activity);
        // The toast text comes from the server's reply, not from a string resource.
        assertEquals("Sign in to read your messages", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, box.emptyView.getVisibility());
        assertEquals(View.GONE, box.listView.getVisibility());
    }

    @Test
    public void theUpArrowLeadsBackToTheLatestTopics() throws Exception {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_messages);
        box(activity);
        // The up arrow is shown while the box is open.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Going up replaces the box with the topic list in timeline mode and hides the arrow
        // again.
        assertEquals(AppConstants.DisplayMode.Timeline, topicList(activity).displayMode);
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void newConversationIsSentAndListed() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_messages);
        ForumConversationBoxFragment box = box(activity);
        // With no current user, the compose menu item opens the sign-in form instead of the
        // compose form.
        box.module.currentUser = null;
        shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
        assertEquals(ForumSignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Loading the user again lets the next tap open the compose form.
        app.forumManager.loadCurrentUser(1);
        shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
        ShadowActivity.IntentForResult compose = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the compose form from the intent the box started for a result, so it carries the
        // module id.
        ForumNewConversationActivity form = Robolectric.buildActivity(ForumNewConversationActivity.class, compose.intent).setup().get();
        form.fields[0].setText("nobody");
        form.fields[1].setText("Lunch");
        form.fields[2].setText("Noon?");
        form.findViewById(R.id.send).performClick();
        // An unknown recipient keeps the form open and shows the server's message as a toast.
        idleUntil(() -> "There is no user called nobody".equals(ShadowToast.getTextOfLatestToast()));
        form.fields[0].setText("carol");
        form.findViewById(R.id.send).performClick();
        idleUntil(form::isFinishing);
        // Hands the form's result code back to the box, which reloads.
        shadowOf(activity).receiveResult(compose.intent, shadowOf(form).getResultCode(), null);
        box(activity);
        assertEquals("Lunch", box.adapter.getItem(0).title);
        // The three earlier conversations plus the new one, which the test expects as the first
        // row.
        assertEquals(4, box.adapter.getCount());
    }

    @Test
    public void tappingAConversationShowsIt() throws Exception {
        signIn("alice");
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_messages);
        // The dialog title is the conversation's title, and its message lists the participant
        // names one per line.
        box(activity).listView.performItemClick(null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Meetup next week", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("alice\nbob", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
