/*
 * Shows one forum module's topics as a paged, pull-to-refresh list. The display mode in the
 * fragment arguments picks the source: a forum's topics, subscribed, participated, unread, latest,
 * search results, or topics started or replied to by a user. onActivityCreated reads the arguments
 * and wires the list. Each TopicLoadTask fetches page + 1 and turns the result into rows appended
 * to TopicAdapter. Scrolling to the end, the refresh item, a swipe and a posted new topic all
 * start loads, sharing page, hasMore, loading and the loading footer. Taps go to the host's
 * OnForumSelectedListener or open a nested fragment.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.daily.abrajmgf.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;

import app.core.api.ForumClient;
import app.core.config.AppConstants;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumListItem;
import app.core.data.forum.ForumModule;
import app.core.data.forum.Topic;
import app.core.helper.DateFormatter;
import app.core.helper.DisplayUtil;
import app.core.helper.ErrorReporter;
import app.core.helper.ThemeColorHelper;
import app.core.util.BackgroundTask;
import app.core.util.ColorUtil;
import app.core.util.MenuItemTinter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment is its own search-query, search-close, swipe-refresh and scroll-gesture listener.
 * The host activity must implement OnForumSelectedListener, and onAttach throws if it does not.
 */
public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
    /**
     * Assigned in onAttach from the host activity. openTopic calls it with the module, forum and
     * topic ids of the tapped row.
     */
    public OnForumSelectedListener listener;
    public ObservableListView listView;
    /**
     * Kept in step with the loading footer: the footer is attached while hasMore is true and
     * removed by onPostExecute once it turns false. Each reload path re-adds the footer only when
     * hasMore is false, which relies on this pairing, so setting hasMore anywhere else must also
     * add or remove the footer.
     */
    public boolean hasMore = true;
    /**
     * Set true in TopicLoadTask.onPreExecute. The scroll listener will not start another page
     * while it is true.
     */
    public boolean loading = false;
    /**
     * Null until the first load is started. A non-null loader whose status is FINISHED tells
     * onActivityCreated that data already exists and only needs reattaching. A running loader
     * blocks refreshes.
     */
    public TopicLoadTask topicLoader = null;
    public TextView emptyView;
    public View footerView;
    public ApplicationContext appContext;
    public MainActivity mainActivity;
    public TopicAdapter adapter;
    public SearchView searchView;
    public long moduleId;
    public String forumId;
    /**
     * Index of the last page loaded, -1 when nothing is loaded. A load asks for page + 1, so the
     * first request is page 0, and onPostExecute increments page only after a successful fetch.
     */
    public int page = -1;
    /**
     * Requested page size, also the threshold for hasMore: a page returning fewer than 20 topics
     * ends paging.
     */
    public int pageSize = 20;
    public String userName;
    public String userId;
    public String searchQuery;
    /**
     * Either 0 or 1, the number of header rows in the list. List positions count the header and
     * adapter indexes do not, so position 3 with a header maps to adapter item 2.
     */
    public int hasHeader;
    public MenuItem searchMenuItem = null;
    public View headerView;
    public ForumModule forumModule;
    public AppConstants.DisplayMode displayMode;
    public FloatingActionButton fab;
    /**
     * Set in onCreateOptionsMenu, true only in Browse mode. It is read when the view is rebuilt
     * and on each scroll gesture, so the button stays hidden in other modes.
     */
    public boolean fabVisible = false;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. onRefresh uses it to stop the swipe spinner later.
     */
    public final Handler handler = new Handler();
    public MultiSwipeRefreshLayout swipeRefresh;

    /**
     * Callback the host activity implements to open a selected topic.
     */
    public interface OnForumSelectedListener {
        public void onForumSelected(Long moduleId, String forumId, String topicId);
    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels. tv.data is a fresh zero, so no
     * explicit style resource is passed. The default of -1 is returned if the attribute has no
     * value, and the TypedArray is recycled before returning.
     */
    public int getActionBarHeight() {
        final TypedValue tv = new TypedValue();
        final int[] attrs = {R.attr.actionBarSize};
        final TypedArray ta = getActivity().obtainStyledAttributes(tv.data, attrs);
        final int size = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        return size;
    }

    /**
     * Builds the list once the host activity exists. It reads the arguments, adds a spacer header
     * under the toolbar and the loading footer, and wires click, scroll and context-menu handling.
     * Then it either reattaches data from an earlier finished load or starts the first load. Any
     * exception is reported and the remaining setup is skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");
            searchQuery = args.getString("ARG_SEARCH_QUERY");
            // The module id becomes the registry's active module before the module is looked up.
            // The looked-up forumModule is what later login and unread checks read.
            appContext.moduleRegistry.setActiveModule(moduleId);
            forumModule = appContext.forumManager.getModule(moduleId);

            displayMode = (AppConstants.DisplayMode) args.getSerializable("ARG_DISPLAY_MODE");
            if (args.containsKey("ARG_FORUM_ID")) {
                forumId = args.getString("ARG_FORUM_ID");
            }

            View root = getView();
            emptyView = (TextView) root.findViewById(R.id.empty);

            listView = (ObservableListView) root.findViewById(R.id.list);

            // Only hosts of these two activity types get a header row. Every other host keeps
            // hasHeader at 0, and positions then equal adapter indexes.
            hasHeader = 0;
            if (getActivity() instanceof ForumSearchActivity) {
                hasHeader = 1;
            }
            if (getActivity() instanceof MainActivity) {
                hasHeader = 1;

            }
            // Extra top space in dp beyond the action bar. It is 50 only under MainActivity; the
            // header height adds 4 more.
            int topOffset = 0;
            if (hasHeader > 0) {
                if (getActivity() instanceof MainActivity) {
                    topOffset = 50;
                }

                headerView = new View(getActivity());
                // Header height is the action bar height plus dpToPx(topOffset + 4). Under
                // MainActivity that is the bar plus 54 dp, and under ForumSearchActivity the bar
                // plus 4 dp. The header and footer are added before any setAdapter call in this
                // method, an order older platform versions require.
                headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight() + DisplayUtil.dpToPx(appContext, topOffset + 4)));
                headerView.setMinimumHeight(getActionBarHeight());
                headerView.setClickable(true);
                listView.addHeaderView(headerView);
            }
            listView.setScrollViewCallbacks(this);

            fab = (FloatingActionButton) root.findViewById(R.id.float_action_button);
            // Own try so a bad colour string in the theme config only skips colouring the button.
            // The pressed colour is the normal colour darkened by 0.2.
            try {
                fab.setColorNormal(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor));
                fab.setColorPressed(ColorUtil.darken(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor), 0.2));
            } catch (Exception ex) {
                ErrorReporter.reportException(ex);
            }

            // fabVisible keeps its value across view recreation, so a rebuilt view shows the
            // button without animation only in Browse mode.
            if (fabVisible) {
                fab.setVisibility(View.VISIBLE);
                fab.show(false);
            } else {
                fab.setVisibility(View.GONE);
                fab.hide(false);
            }
            // A logged-out user is sent to sign-in instead of the new-topic screen. Both intents
            // carry the module id, and only the new-topic one carries the forum id.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!forumModule.isLoggedIn()) {
                        Intent intent = new Intent(appContext, ForumSignInActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    intent.putExtra("ARG_FORUM_ID", forumId);
                    // Request code 4 links this launch to onActivityResult, which reloads the list
                    // when that request returns RESULT_FIRST_USER.
                    startActivityForResult(intent, 4);
                }
            });

            // Both views start hidden. A load's onPostExecute, or the reattach branch below,
            // decides which one to show.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            // Registering the list makes long presses call onCreateContextMenu and
            // onContextItemSelected with AdapterContextMenuInfo positions that count the header.
            registerForContextMenu(listView);
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            // getItemAtPosition takes the raw list position, while openForum and openTopic take
            // adapter indexes, hence the subtraction of hasHeader. Forum rows open a forum and
            // every other row type opens a topic.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    if (((ForumListItem) parent.getItemAtPosition(position)).type == ForumListItem.ItemType.Forum) {
                        openForum(position - hasHeader);
                    } else {
                        openTopic(position - hasHeader);
                    }
                }
            });

            // Requests the next page when the last row, counting header and footer, is on screen.
            // The checks return early when paging has ended, nothing is visible or present, the
            // end is not reached, or a load is running.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // Check if there are more items to fetch
                    if (!hasMore)
                        return;

                    // Check if we have items on the screen
                    if (visibleItemCount <= 0)
                        return;

                    // Check if we have items in our list
                    if (totalItemCount <= 0)
                        return;

                    // Check if we scrolled to end of the list
                    if ((firstVisibleItem + visibleItemCount) != totalItemCount)
                        return;

                    // Check if loading already
                    if (loading)
                        return;

                    // A new page is fetched only after an earlier loader has finished. A running
                    // loader is never replaced, and with no loader nothing is started here because
                    // the first load is started at the end of onActivityCreated.
                    if (topicLoader != null && topicLoader.getStatus() == BackgroundTask.Status.FINISHED) {

                        // Fetch more!
                        topicLoader = new TopicLoadTask();
                        topicLoader.execute();

                        return;
                    }
                }
            });

            // determine if we need to show the loading footer
            if (hasMore) {
                // The loading footer is added only while more pages may exist, and takes no taps.
                // onPostExecute removes it once hasMore turns false.
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // Rebuilds the view from retained state when the fragment's view is recreated, for
            // example when it returns from the back stack. A finished loader means adapter data
            // can be reattached without refetching. A loader still running is left alone, and its
            // onPostExecute sets the adapter because the new list has none.
            if (topicLoader != null) {
                if (topicLoader.getStatus() == BackgroundTask.Status.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);

                        }
                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                    }
                }
            } else {
                // First creation of this fragment: start loading page 0.
                topicLoader = new TopicLoadTask();
                topicLoader.execute();
            }

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }

    }

    /**
     * Reloads from page 0 after the new-topic screen launched with request code 4 returns
     * RESULT_FIRST_USER. Every other result is passed to super only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_FIRST_USER) {
            // Refresh
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

            }
            page = -1;
            // The footer was removed when hasMore went false, so it is re-added before paging
            // restarts, keeping the footer paired with hasMore.
            if (!hasMore) {
                listView.addFooterView(footerView, null, false);
            }
            hasMore = true;

            topicLoader = new TopicLoadTask();
            topicLoader.execute();
            return;
        }
    }

    /**
     * The host activity is cast to OnForumSelectedListener. A host without it fails here with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (OnForumSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnForumSelectedListener");
        }
    }

    /**
     * Every fragment registered for context menus receives this callback. The user-visible check
     * makes a hidden instance return false so the selection can reach the visible one.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!getUserVisibleHint()) {
            return false;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        try {
            if (item.getItemId() == R.id.menu_toggle_subscribe) {
                // toggleSubscribe takes the raw list position and subtracts hasHeader itself,
                // because it also needs the on-screen row. shareTopic takes the adapter index
                // directly.
                toggleSubscribe(info.position);
                return true;
            }

            if (item.getItemId() == R.id.menu_share) {
                shareTopic(info.position - hasHeader);
                return true;
            }
            if (item.getItemId() == R.id.menu_jump_to_original_post) {
                return true;
            }
            if (item.getItemId() == R.id.menu_jump_to_first_unread) {
                return true;
            }
            if (item.getItemId() == R.id.menu_jump_to_most_recent) {
                return true;
            }

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Fills the long-press menu with the topic's title as header and the context menu resource.
     * The subscribe item is hidden when the user is not logged in. info.position counts the header
     * row, hence the subtraction.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ForumListItem topic = adapter.getItem(info.position - hasHeader);
            if (topic.title != null) {
                menu.setHeaderTitle(topic.title);
            }
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.forum_topic_context_menu, menu);

            MenuItem menuItem = menu.findItem(R.id.menu_toggle_subscribe);
            if (!forumModule.isLoggedIn()) {
                menuItem.setVisible(false);
            }

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }

    }

    /**
     * Inflates the action-bar menu, decides which items show, and records fabVisible. Icons are
     * tinted to contrast with the theme's action bar colour. An exception is reported and leaves
     * the rest of the menu as inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.forum_topic_option_menu, menu);
        try {

            searchMenuItem = menu.findItem(R.id.menu_search);
            if (appContext.settings.getSearchMode() == 1) {
                searchMenuItem.setVisible(true);
            }
            // Search shows only when the user is logged in or the module allows guest search, and
            // only when the host is MainActivity. That host is also the only one whose SearchView
            // gets wired to this fragment.
            if (forumModule.isLoggedIn() || forumModule.isGuestSearchEnabled()) {
                searchMenuItem.setVisible(true);
                if (getActivity() instanceof MainActivity) {
                    searchView = (SearchView) searchMenuItem.getActionView();
                    setupSearchView();
                    searchMenuItem.setVisible(true);
                } else {
                    searchMenuItem.setVisible(false);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            MenuItem addItem = menu.findItem(R.id.menu_new_thread);
            addItem.setVisible(displayMode == AppConstants.DisplayMode.Browse);
            // fab is assigned in onActivityCreated. Here only the already-built button is animated
            // in or out without motion.
            fabVisible = (displayMode == AppConstants.DisplayMode.Browse);
            if (fabVisible) {
                fab.show(false);
            } else {
                fab.hide(false);
            }

            // The icons are tinted white when the action bar's foreground colour is white, and
            // grey600 otherwise. Each item keeps the same icon drawable in both cases.
            if (ThemeColorHelper.getForegroundColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.refresh);
                MenuItemTinter.tint(appContext, refreshItem, R.color.white);
                addItem.setIcon(R.drawable.pencil_outline);
                MenuItemTinter.tint(appContext, addItem, R.color.white);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuItemTinter.tint(appContext, searchMenuItem, R.color.white);
            } else {
                refreshItem.setIcon(R.drawable.refresh);
                MenuItemTinter.tint(appContext, refreshItem, R.color.grey600);
                addItem.setIcon(R.drawable.pencil_outline);
                MenuItemTinter.tint(appContext, addItem, R.color.grey600);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuItemTinter.tint(appContext, searchMenuItem, R.color.grey600);
            }

            // The subscribe item shares an id with the context menu entry but is always hidden in
            // the options menu.
            MenuItem subscribeItem = menu.findItem(R.id.menu_toggle_subscribe);
            subscribeItem.setVisible(false);

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }

    }

    /**
     * Inflating with a null root means the layout's own root layout parameters are not applied
     * against a container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_card, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refresh reloads from page 0 unless a load is running, in which case the tap is ignored. New
     * thread sends logged-out users to sign-in, otherwise it opens the new-topic screen under
     * request code 4. The result of super is returned in all cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                if (topicLoader == null || topicLoader.getStatus() == BackgroundTask.Status.FINISHED) {
                    if (displayMode == AppConstants.DisplayMode.Subscribed) {
                        // In Subscribed mode the module's subscribed topics are cleared on
                        // forumManager before the list is fetched again.
                        appContext.forumManager.clearSubscribedTopics(moduleId);
                    }
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);

                    }
                    // Same reset as onRefresh and onActivityResult: page back to -1, footer
                    // restored if it was removed, hasMore true, then a fresh loader.
                    page = -1;
                    if (!hasMore) {
                        listView.addFooterView(footerView, null, false);
                    }
                    hasMore = true;
                    topicLoader = new TopicLoadTask();
                    topicLoader.execute();
                }
                break;
            case R.id.menu_new_thread:
                if (!forumModule.isLoggedIn()) {
                    Intent intent = new Intent(appContext, ForumSignInActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    startActivity(intent);
                    break;
                }
                Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
                intent.putExtra("ARG_MODULE_ID", moduleId);
                intent.putExtra("ARG_FORUM_ID", forumId);
                startActivityForResult(intent, 4);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-enables refresh each time the menu is prepared, before super runs.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        refreshItem.setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * A submitted query opens ForumSearchActivity with the module id and query instead of
     * filtering this list. The expanded search field is then collapsed.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        startActivity(intent);

        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        // Returning true tells SearchView the submit was handled, so it does not launch its own
        // search intent.
        return true;
    }

    /**
     * Pull-to-refresh handler, resetting and reloading exactly as the refresh menu item does.
     */
    @Override
    public void onRefresh() {
        // ui refresh
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);

        // A swipe during a running load only shows the spinner briefly and starts nothing.
        if (topicLoader == null || topicLoader.getStatus() == BackgroundTask.Status.FINISHED) {
            if (displayMode == AppConstants.DisplayMode.Subscribed) {
                appContext.forumManager.clearSubscribedTopics(moduleId);
            }
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

            }
            page = -1;
            if (!hasMore) {
                listView.addFooterView(footerView, null, false);
            }
            hasMore = true;
            topicLoader = new TopicLoadTask();
            topicLoader.execute();
        }
    }

    /**
     * Each resume records a screen view, hooks the app bar's search text to expand the search
     * action view, and shows that text only in search mode 2. The view lookup goes through the
     * activity, so hosts without that view skip the hook.
     */
    @Override
    public void onResume() {
        super.onResume();
        appContext.tracker.trackScreen(AppConstants.Screen.FeedArticleView);

        TextView searchTextView = (TextView) getActivity().findViewById(R.id.app_bar_search);
        if (searchTextView != null) {
            searchTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMenuItem.expandActionView();

                }
            });
            if (appContext.settings.getSearchMode() == 2) {
                searchTextView.setVisibility(View.VISIBLE);
            } else {
                searchTextView.setVisibility(View.GONE);
            }
        }

        setMenuVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * A gesture ending in UP hides the button and the host toolbar, and DOWN shows them again.
     * Each call only changes something that is in the opposite state. The button is touched only
     * when fabVisible is true.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (fabVisible && !fab.isHidden()) {
                fab.hide(true);
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (fabVisible && fab.isHidden()) {
                fab.show(true);
            }
        }

        // mainActivity is set only when the host is a MainActivity, so other hosts skip toolbar
        // handling. The chrome controller is told of each toolbar change.
        if (mainActivity != null) {
            if (scrollState == ScrollState.UP) {
                if (mainActivity.isToolbarShown()) {
                    mainActivity.hideToolbar(null);
                    appContext.chromeController.onHide();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!mainActivity.isToolbarShown()) {
                    mainActivity.showToolbar(null);
                    appContext.chromeController.onShow();
                }
            }
        }
    }

    /**
     * Wires the swipe container and places its spinner below the bars, then sets the background
     * from the theme.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // Show the refresh indicator below the action bar
        int startMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int endMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        // Offset example: with a 56 px action bar and 50 dp at 150 px, topOffset is 206. The
        // spinner then starts at startMargin + 206 and ends at 206 + endMargin.
        int topOffset = getActionBarHeight() + DisplayUtil.dpToPx(getContext(), 50.0F);
        swipeRefresh.setProgressViewOffset(false, startMargin + topOffset, topOffset + endMargin);
        swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);
        if (appContext.themeManager.isDarkTheme()) {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        } else {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    /**
     * One holder class serves both row kinds. Forum rows fill only forumIcon and forumNameView,
     * and topic rows fill the rest.
     */
    public class ViewHolder {
        public TextView titleView, authorView;
        public TextView replyCountView;
        public ImageView replyIcon;
        public ImageView replyBreaker;
        public TextView likeCountView;
        public ImageView likeIcon;
        public ImageView likeBreaker;
        public TextView viewCountView;
        public ImageView viewIcon;
        public ImageView viewBreaker;
        public ImageView subscribeIcon;
        public SimpleDraweeView avatarView;
        public TextView shortContentView, timeView;
        public ImageView stickyIcon;
        public ImageView announcementIcon;
        public ImageView closedIcon;

        public RelativeLayout forumTitleLayout;
        public TextView forumTitleView;
        public TextView forumNameView;
        public ImageView forumIcon;
    }

    /**
     * Loads one page for the current display mode. Its fields carry results from doInBackground to
     * onPostExecute. A task object is used for a single run, so every load creates a new one.
     */
    public class TopicLoadTask extends BackgroundTask<Void, Void, Boolean> {
        public List<Topic> topics;
        public List<Forum> forums;
        public String errorMessage;
        public boolean success = true;
        public List<Topic> stickyTopics, announcementTopics;

        /**
         * The full progress bar shows only when the list has no rows yet. Later pages rely on the
         * footer row instead.
         */
        @Override
        public void onPreExecute() {
            loading = true;
            if (adapter == null || adapter.getCount() == 0) {
                showProgress();
            }
        }

        /**
         * Loads module config and the current user first when missing, authenticating with stored
         * credentials if needed. It then fetches page + 1 from the source for displayMode. Returns
         * false only when something throws, and true otherwise, even if topics stayed null.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // page is read but not changed here. onPostExecute advances it only after a
                // successful result, so a failed load asks for the same page again.
                int nextPage = page + 1;
                if (forumModule.forumConfig == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }
                if (forumModule.currentUser == null) {
                    if (!appContext.forumManager.isAuthenticated()) {
                        String accessToken = appContext.credentials.getAccessToken(forumModule);
                        String tokenSecret = appContext.credentials.getTokenSecret(forumModule);
                        appContext.forumManager.authenticate(accessToken, tokenSecret);
                    }
                    appContext.forumManager.loadCurrentUser(moduleId);
                }
                if (displayMode == AppConstants.DisplayMode.Browse) {
                    // Browse mode's first page also fetches sticky topics and announcements as
                    // separate lists. onPostExecute prepends them to the regular topics.
                    if (nextPage == 0) {
                        stickyTopics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "TOP");
                        announcementTopics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "ANN");
                    }
                    topics = appContext.forumManager.getTopics(moduleId, forumId, nextPage, pageSize, "");

                } else if (displayMode == AppConstants.DisplayMode.Subscribed) {
                    topics = appContext.forumManager.getSubscribedTopics(moduleId, nextPage, pageSize);
                    // Subscribed forums are refreshed and fetched only with the first page, so
                    // they appear once, above the topics.
                    if (nextPage == 0) {
                        appContext.forumManager.refreshSubscribedForums(moduleId);
                        forums = appContext.forumManager.getSubscribedForums(moduleId);
                    }
                } else if (displayMode == AppConstants.DisplayMode.Participated) {
                    topics = appContext.forumManager.getParticipatedTopics(moduleId, nextPage, pageSize, userName, userId);
                } else if (displayMode == AppConstants.DisplayMode.Unread) {

                    topics = appContext.forumManager.getUnreadTopics(moduleId, nextPage, pageSize);
                } else if (displayMode == AppConstants.DisplayMode.Timeline) {

                    topics = appContext.forumManager.getLatestTopics(moduleId, nextPage, pageSize);
                } else if (displayMode == AppConstants.DisplayMode.StartedBy) {
                    // These two modes fetch one unpaged result that can report failure. Only they
                    // change success and errorMessage, and hasMore is forced false so the scroll
                    // listener never asks for more.
                    ForumClient.TopicListResult startedByResult = appContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
                    if (startedByResult != null) {
                        topics = startedByResult.data;
                        success = startedByResult.success;
                        errorMessage = startedByResult.message;
                    }
                    hasMore = false;
                } else if (displayMode == AppConstants.DisplayMode.RepliedBy) {
                    ForumClient.TopicListResult repliedByResult = appContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);

                    if (repliedByResult != null) {
                        topics = repliedByResult.data;
                        success = repliedByResult.success;
                        errorMessage = repliedByResult.message;
                    }
                    hasMore = false;
                } else if (displayMode == AppConstants.DisplayMode.Search) {
                    topics = appContext.forumManager.searchTopics(moduleId, nextPage, pageSize, searchQuery);
                }
                return true;
            } catch (Exception ex) {
                ErrorReporter.reportException(ex);
                return false;
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        /**
         * Applies a load result. The checks run in order: a result object reporting failure, then
         * an exception, then no data at all, and only then are rows built and added. Each early
         * exit fades the progress bar and returns.
         */
        @Override
        public void onPostExecute(Boolean result) {
            try {
                // A fragment no longer added has no usable view or resources, so the result is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                // Server-reported failure from the StartedBy or RepliedBy modes. Its message is
                // toasted only when non-empty, and rows already loaded stay visible.
                if (!success) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    // Display error message
                    if (adapter != null && adapter.getCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    fadeOutProgress();
                    return;
                }

                // result is false when doInBackground threw. Rows already in the list stay
                // visible, and scrolling to the end asks for the page again.
                if (result == null || result == false) {
                    // Display error message
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();

                    loading = false;
                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    fadeOutProgress();
                    return;
                }

                // No topics and no forums, for example a display mode none of the branches
                // handled, shows the empty view.
                if (topics == null && forums == null) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    fadeOutProgress();
                    return;
                }

                // Increase page
                page++;
                // Each sticky, then each announcement, is inserted at index 0, which reverses each
                // list and puts announcements above stickies. Stickies [S1, S2] and announcements
                // [A1] over topics [T1] give [A1, S2, S1, T1]. Deleted entries are skipped, and
                // the flag set here drives the row icons.
                if (page == 0) {

                    if (stickyTopics != null && stickyTopics.size() > 0) {
                        for (Topic topic : stickyTopics) {
                            if (topic.isDeleted == true) {
                                continue;
                            }
                            topic.isSticky = true;
                            topics.add(0, topic);
                        }
                    }

                    if (announcementTopics != null && announcementTopics.size() > 0) {
                        for (Topic topic : announcementTopics) {
                            if (topic.isDeleted == true) {
                                continue;
                            }
                            topic.isAnnouncement = true;
                            topics.add(0, topic);
                        }
                    }

                }

                // Forum rows, present only on the first Subscribed page, come before topic rows.
                // Each topic is copied field by field into a ForumListItem row.
                List<ForumListItem> data = new ArrayList<ForumListItem>();

                if (forums != null && forums.size() > 0) {
                    for (Forum forum : forums) {
                        ForumListItem t = new ForumListItem();
                        t.type = ForumListItem.ItemType.Forum;

                        t.forumId = forum.id;
                        t.forumName = forum.name;
                        t.hasNewPost = forum.hasNewPost;
                        data.add(t);
                    }
                }

                for (Topic item : topics) {
                    ForumListItem t = new ForumListItem();
                    t.type = ForumListItem.ItemType.Topic;
                    t.forumId = item.forumId;
                    t.topicId = item.topicId;
                    t.title = item.title;
                    t.isSticky = item.isSticky;
                    t.isAnnouncement = item.isAnnouncement;
                    t.isClosed = item.isClosed;
                    t.isDeleted = item.isDeleted;
                    t.replyCount = item.replyCount;
                    t.hasNewPost = item.hasNewPost;
                    t.viewCount = item.viewCount;
                    t.authorDisplayName = item.authorDisplayName;
                    t.authorName = item.authorName;
                    t.authorUserName = item.authorUserName;
                    t.likeCount = item.likeCount;
                    t.lastReplyTime = item.lastReplyTime;
                    t.postTime = item.postTime;
                    t.shortContent = item.shortContent;
                    t.iconUrl = item.iconUrl;
                    t.isSubscribed = item.isSubscribed;
                    t.canDelete = item.canDelete;
                    t.canClose = item.canClose;
                    t.canStick = item.canStick;
                    t.canMove = item.canMove;
                    t.canRename = item.canRename;
                    t.canBan = item.canBan;
                    t.isApproved = item.isApproved;
                    data.add(t);
                }

                // The first successful load creates the adapter with the card layout for the
                // current theme. Later loads append, and the adapter is reattached when a
                // recreated list has none.
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        adapter = new TopicAdapter(appContext, R.layout.forum_topic, data, R.layout.forum_topic_item_card_dark);
                    } else {
                        adapter = new TopicAdapter(appContext, R.layout.forum_topic, data, R.layout.forum_topic_item_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(data);
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // The topic count includes prepended stickies and announcements. On Browse page 0,
                // 15 regular topics plus 5 stickies make 20, equal to pageSize, so hasMore stays
                // true.
                if (topics.size() < pageSize) {
                    hasMore = false;
                }

                // Removing the footer here is what the refresh paths undo when they find hasMore
                // false.
                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // After the first page the list scrolls to the first row below the header.
                if (page == 0) {
                    listView.setSelectionAfterHeaderView();
                }

                // loading is cleared here and after a failed load. After the other early returns
                // it stays true, and the scroll listener will not fetch another page.
                loading = false;

                fadeOutProgress();
            } catch (Exception ex) {
                ErrorReporter.reportException(ex);
            }
        }
    }

    /**
     * Hides the progress bar when its fade-out animation ends. Without this the bar would be drawn
     * again once the animation stops, since the animation does not change visibility.
     */
    public class FadeOutListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Subscribes or unsubscribes one topic row by adapter index. It flips the row's flag before
     * the request and restores it if the request fails.
     */
    public class SubscribeTask extends BackgroundTask<Void, Void, ForumClient.ActionResult> {
        public ForumListItem topic;
        public int position;

        /**
         * position is an adapter index; toggleSubscribe has already removed the header offset.
         */
        public SubscribeTask(int position) {
            this.position = position;
        }

        /**
         * Shows the progress bar, then looks up the row. Forum rows and missing rows cancel the
         * task.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
            try {
                topic = adapter.getItem(position);
                if (topic == null || topic.type != ForumListItem.ItemType.Topic) {
                    cancel(false);
                }
            } catch (Exception ex) {
                ErrorReporter.reportException(ex);
            }

        }

        @Override
        public ForumClient.ActionResult doInBackground(Void... params) {
            try {
                // The flag is flipped before the request is sent. A failed result flips it back
                // in onPostExecute and shows a toast.
                if (topic.isSubscribed) {
                    topic.isSubscribed = false;
                    return appContext.forumManager.unsubscribeTopic(moduleId, topic.topicId);
                } else {
                    topic.isSubscribed = true;
                    return appContext.forumManager.subscribeTopic(moduleId, topic.topicId);
                }
            } catch (Exception ex) {
                ErrorReporter.reportException(ex);
                return null;
            }
        }

        /**
         * The progress bar always fades. On a null or unsuccessful result the flag is flipped back
         * and the list redrawn, then the server's message or the standard error text is toasted.
         */
        @Override
        public void onPostExecute(ForumClient.ActionResult result) {
            fadeOutProgress();

            if (result == null || !result.success) {
                topic.isSubscribed = !topic.isSubscribed;
                adapter.notifyDataSetChanged();

                if (result != null && !TextUtils.isEmpty(result.message)) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                } else {
                    // Display error message
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fades out the R.id.progress bar, which FadeOutListener then sets to GONE. Returns at once
     * when the fragment has no view.
     */
    public final void fadeOutProgress() {

        try {
            if (getView() == null) {
                return;
            }
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
            animation.setAnimationListener(new FadeOutListener(progressBar));
            progressBar.startAnimation(animation);

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }
    }

    /**
     * Opens a forum inside the parent fragment's child fragment manager, either as a topic list in
     * Browse mode or as a forum browser. Unknown forums return without navigating.
     */
    public void openForumBrowse(Long moduleId, String forumId, String parentForumId) {
        boolean isFound = false;

        try {

            ForumModule module = appContext.forumManager.getModule(moduleId);
            Forum forum = appContext.forumManager.getForum(moduleId, forumId);
            if (forum == null) {
                return;
            }

            // Look for sub forums of this forum
            if (!forum.isCategory) {
                // Child forums are searched only for non-categories. isFound becomes true at the
                // first forum whose parentId equals forumId.
                for (Forum childForum : module.forums) {
                    if (childForum.parentId.equals(forumId)) {
                        isFound = true;
                        break;
                    }
                }
            }

            // && binds tighter than ||, so this reads: (not a category and no child forums) or
            // (parentForumId == forumId). A leaf forum thus gets a topic list, and a category or
            // parent forum gets a browse fragment.
            if (!forum.isCategory && !isFound || parentForumId == forumId) {

                Fragment fragment = new ForumTopicFragment();
                Bundle args = new Bundle();
                args.putString("ARG_FORUM_ID", forumId);
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", AppConstants.DisplayMode.Browse);
                fragment.setArguments(args);
                // Both branches replace content in the parent fragment's child manager and add the
                // transaction to the back stack, so Back returns to this list. Each targets its
                // own frame id and tag.
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
                ft.addToBackStack("ForumTopicFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // commitAllowingStateLoss lets the transaction run even after the host saved its
                // state, at the risk of losing it on restore.
                ft.commitAllowingStateLoss();
            } else {
                Fragment fragment = new ForumBrowseFragment();
                Bundle args = new Bundle();
                // The browse fragment reads ForumId and ModuleId keys, unlike the ARG_ keys this
                // fragment uses.
                args.putString("ForumId", forumId);
                args.putLong("ModuleId", moduleId);
                fragment.setArguments(args);
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                ft.addToBackStack("ForumBrowseFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commitAllowingStateLoss();

            }
        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }
    }

    /**
     * position is an adapter index. The forum opens with "-1" as parentForumId.
     */
    public final void openForum(int position) {
        try {
            ForumListItem information = adapter.getItem(position);
            openForumBrowse(moduleId, information.forumId, "-1");

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }

    }

    /**
     * Non-topic rows are ignored. The row is stored in appContext.forumState before the callback,
     * so shared state holds this item when the listener runs.
     */
    public final void openTopic(int position) {
        try {
            ForumListItem topic = adapter.getItem(position);
            if (topic == null || topic.type != ForumListItem.ItemType.Topic) {
                return;
            }

            appContext.forumState.selectedItem = topic;

            listener.onForumSelected(moduleId, topic.forumId, topic.topicId);

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }
    }

    /**
     * Sets text alignment, hint and the host activity's searchable info on the action-bar
     * SearchView, then routes submit and close to this fragment. The searchable info is skipped if
     * the system search service is unavailable.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (null != searchManager) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
            }
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }
    }

    /**
     * Shares a topic row as plain text through the system chooser. Forum rows and missing rows are
     * ignored.
     */
    public final void shareTopic(int position) {
        try {
            ForumListItem topic = adapter.getItem(position);
            if (topic == null) {
                return;
            }
            if (topic.type != ForumListItem.ItemType.Topic) {
                return;
            }

            String link = ForumClient.buildTopicUrl(forumModule, topic.topicId, topic.title, topic.forumId, topic.isAnnouncement);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, topic.title);
            // The body is the title, a blank line, then the link built by
            // ForumClient.buildTopicUrl; the subject is the title.
            sendIntent.putExtra(Intent.EXTRA_TEXT, topic.title + "\n\n" + link);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        } catch (Error err) {
            ErrorReporter.reportError(err);
        }
    }

    /**
     * Makes the R.id.progress bar visible. With no view the lookup throws, and the exception is
     * reported.
     */
    public final void showProgress() {
        try {
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }
    }

    // position is the list position, which counts the header; the adapter index is position -
    // hasHeader.
    public final void toggleSubscribe(int position) {
        try {
            ForumListItem topic = adapter.getItem(position - hasHeader);
            // The on-screen row's subscribe icon is set to the state the task is about to apply.
            // The current flag is still the old one, so a subscribed topic hides its icon.
            // getChildViewAt takes the raw list position.
            if (topic.isSubscribed) {
                ImageView subscribeImg = (ImageView) getChildViewAt(position).findViewById(R.id.subscribe_icon);
                subscribeImg.setVisibility(View.GONE);
            } else {
                ImageView subscribeImg = (ImageView) getChildViewAt(position).findViewById(R.id.subscribe_icon);
                subscribeImg.setVisibility(View.VISIBLE);
            }

            // The task receives the adapter index and flips isSubscribed itself.
            new SubscribeTask(position - hasHeader).execute();

        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        } catch (Error err) {
            ErrorReporter.reportError(err);
        }
    }

    /**
     * Maps a list position to the on-screen child view, or returns null when that position is
     * scrolled out of view.
     */
    public final View getChildViewAt(int position) {
        try {
            if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
                return null;
            }
            // Children are indexed from the first visible position. With first visible 5 and
            // position 7, child 2 is returned.
            return listView.getChildAt(position - listView.getFirstVisiblePosition());
        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }
        return null;
    }

    /**
     * Adapter for both row kinds. It inflates the forum card layouts or layoutId itself, and the
     * resource given to super is not inflated by this getView.
     */
    public class TopicAdapter extends ArrayAdapter<ForumListItem> {
        public LayoutInflater inflater;
        public int layoutId;
        public ApplicationContext appContext;

        public TopicAdapter(Context context, int resource, List<ForumListItem> data, int layoutId) {
            super(context, resource, data);
            appContext = (ApplicationContext) context.getApplicationContext();
            this.layoutId = layoutId;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Two view types keep recycled rows within one kind, so a forum card is never rebound as a
         * topic card. Type values come from ItemType ordinals and must lie in 0 to 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItem(position).type.ordinal();
        }

        /**
         * Binds a forum row or a topic row through ViewHolder. Every property is set in both
         * branches, so a recycled view keeps nothing from its previous row. Exceptions are
         * reported, and the possibly half-bound view is still returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == ForumListItem.ItemType.Forum.ordinal()) {
                try {
                    ViewHolder holder;

                    if (convertView == null) {

                        // The forum card layout is chosen by theme, while topic rows use the
                        // layoutId passed at construction.
                        if (appContext.themeManager.isDarkTheme()) {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
                        } else {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
                        }
                        holder = new ViewHolder();

                        holder.forumIcon = (ImageView) convertView.findViewById(R.id.icon);
                        holder.forumNameView = (TextView) convertView.findViewById(R.id.title);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    ForumListItem topic = adapter.getItem(position);

                    holder.forumNameView.setText(topic.forumName);

                    // Font color
                    if (appContext.themeManager.isDarkTheme()) {
                        // Forum and topic names are dimmed to the footer colour only when the
                        // module supports unread state, the user is logged in and the row has no
                        // new posts. Otherwise they use the title colour.
                        if (forumModule.isUnreadSupported() && forumModule.isLoggedIn() && !topic.hasNewPost) {
                            holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumModule.isUnreadSupported() && forumModule.isLoggedIn() && !topic.hasNewPost) {
                            holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                } catch (Exception ex) {
                    ErrorReporter.reportException(ex);
                }
            } else {
                try {

                    ViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(layoutId, null, false);
                        holder = new ViewHolder();

                        holder.titleView = (TextView) convertView.findViewById(R.id.topictitle);
                        holder.replyCountView = (TextView) convertView.findViewById(R.id.reply_num);
                        holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
                        holder.replyBreaker = (ImageView) convertView.findViewById(R.id.breaker);

                        holder.likeCountView = (TextView) convertView.findViewById(R.id.like_num);
                        holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
                        holder.likeBreaker = (ImageView) convertView.findViewById(R.id.breaker3);

                        holder.viewCountView = (TextView) convertView.findViewById(R.id.view_num);
                        holder.viewIcon = (ImageView) convertView.findViewById(R.id.view_icon);
                        holder.viewBreaker = (ImageView) convertView.findViewById(R.id.breaker2);
                        holder.subscribeIcon = (ImageView) convertView.findViewById(R.id.subscribe_icon);

                        holder.authorView = (TextView) convertView.findViewById(R.id.topicauthor);

                        holder.shortContentView = (TextView) convertView.findViewById(R.id.shortcontent);
                        holder.timeView = (TextView) convertView.findViewById(R.id.topictime);

                        holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.usericon);

                        holder.stickyIcon = (ImageView) convertView.findViewById(R.id.topic_sticky);
                        holder.announcementIcon = (ImageView) convertView.findViewById(R.id.topic_ann);
                        holder.closedIcon = (ImageView) convertView.findViewById(R.id.close);

                        holder.forumTitleLayout = (RelativeLayout) convertView.findViewById(R.id.forumtitle_lay);
                        holder.forumTitleView = (TextView) convertView.findViewById(R.id.forumtitle);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    ForumListItem topic = adapter.getItem(position);

                    if (appContext.themeManager.isDarkTheme()) {
                        if (forumModule.isUnreadSupported() && forumModule.isLoggedIn() && !topic.hasNewPost) {
                            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumModule.isUnreadSupported() && forumModule.isLoggedIn() && !topic.hasNewPost) {
                            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                    // The strike flag is both set and cleared because a recycled view may still
                    // carry it from a deleted topic.
                    if (topic.isDeleted) {
                        // Strike-through text
                        holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    holder.titleView.setText(topic.title);

                    if (appContext.themeManager.isDarkTheme()) {
                        holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    } else {
                        holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));

                    }

                    // Author text falls back from display name to name to user name, and is empty
                    // when all three are null.
                    String displayName = topic.authorDisplayName;
                    if (displayName == null) {
                        displayName = topic.authorName;
                    }
                    if (displayName == null) {
                        displayName = topic.authorUserName;
                    }
                    if (displayName == null) {
                        holder.authorView.setText("");
                    } else {
                        holder.authorView.setText(displayName);
                    }

                    // Each count and its icon show only when the count is above zero. The like
                    // separator follows the like count.
                    if (topic.viewCount > 0) {
                        holder.viewCountView.setText(String.valueOf(topic.viewCount));
                        holder.viewCountView.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewCountView.setVisibility(View.GONE);
                        holder.viewIcon.setVisibility(View.GONE);
                    }
                    if (topic.replyCount > 0) {
                        holder.replyCountView.setText(String.valueOf(topic.replyCount));
                        holder.replyCountView.setVisibility(View.VISIBLE);
                        holder.replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.replyCountView.setVisibility(View.GONE);
                        holder.replyIcon.setVisibility(View.GONE);
                    }
                    if (topic.likeCount > 0) {
                        holder.likeCountView.setText(String.valueOf(topic.likeCount));
                        holder.likeCountView.setVisibility(View.VISIBLE);
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.likeBreaker.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeCountView.setVisibility(View.GONE);
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.likeBreaker.setVisibility(View.GONE);
                    }
                    // Last reply time is preferred over post time. A date on today's date shows
                    // the time, and older ones show the date, both in the default zone.
                    Date date = topic.lastReplyTime;
                    if (date == null) {
                        date = topic.postTime;
                    }
                    if (date != null) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        if (DateFormatter.isSameDay(date, new Date())) {
                            holder.timeView.setText(DateFormatter.formatTime(appContext, date, TimeZone.getDefault()));
                        } else {
                            holder.timeView.setText(DateFormatter.formatDate(appContext, date, TimeZone.getDefault()));
                        }
                    } else {
                        // With no date the time view stays VISIBLE with empty text, so it still
                        // counts toward infoCount below.
                        holder.timeView.setVisibility(View.VISIBLE);

                        holder.timeView.setText("");
                    }
                    if (topic.shortContent == null || topic.shortContent.length() <= 0) {
                        holder.shortContentView.setVisibility(View.GONE);
                    } else {
                        holder.shortContentView.setText(topic.shortContent);
                        holder.shortContentView.setVisibility(View.VISIBLE);
                    }
                    // Empty or null icon URLs fall back to the theme's default avatar.
                    if (topic.iconUrl != null && topic.iconUrl.length() > 0) {

                        Uri uri = Uri.parse(topic.iconUrl);
                        holder.avatarView.setImageURI(uri);
                    } else {
                        if (appContext.themeManager.isDarkTheme()) {
                            holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.avatarView.setImageResource(R.drawable.default_avatar_light);
                        }
                    }

                    if (topic.isClosed) {
                        holder.closedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.closedIcon.setVisibility(View.GONE);
                    }
                    if (topic.isSticky) {
                        holder.stickyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stickyIcon.setVisibility(View.GONE);

                    }
                    if (topic.isAnnouncement) {
                        holder.announcementIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.announcementIcon.setVisibility(View.GONE);

                    }

                    // Separators start hidden and are shown from how many of reply count, view
                    // count and time are visible. With 3, both show.
                    holder.replyBreaker.setVisibility(View.GONE);
                    holder.viewBreaker.setVisibility(View.GONE);
                    int infoCount = 0;
                    if (holder.replyCountView.getVisibility() == View.VISIBLE) {
                        infoCount++;
                    }
                    if (holder.viewCountView.getVisibility() == View.VISIBLE) {
                        infoCount++;
                    }
                    if (holder.timeView.getVisibility() == View.VISIBLE) {
                        infoCount++;
                    }

                    if (infoCount == 3) {
                        holder.replyBreaker.setVisibility(View.VISIBLE);
                        holder.viewBreaker.setVisibility(View.VISIBLE);
                    } else if (infoCount == 2) {
                        // With two visible, reply and view without time shows only the reply
                        // separator, and any other pair shows only the view separator. Example: 3
                        // replies, 0 views and a time give reply and time, so only the view
                        // separator shows.
                        if (holder.replyCountView.getVisibility() == View.VISIBLE && holder.viewCountView.getVisibility() == View.VISIBLE && holder.timeView.getVisibility() == View.GONE) {
                            holder.replyBreaker.setVisibility(View.VISIBLE);
                            holder.viewBreaker.setVisibility(View.GONE);
                        } else {
                            holder.replyBreaker.setVisibility(View.GONE);
                            holder.viewBreaker.setVisibility(View.VISIBLE);
                        }
                    }
                    // The subscribe icon follows the row's flag, which SubscribeTask flips and may
                    // flip back.
                    if (topic.isSubscribed) {
                        holder.subscribeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.subscribeIcon.setVisibility(View.GONE);

                    }
                } catch (Exception ex) {
                    ErrorReporter.reportException(ex);
                }
            }
            return convertView;
        }
    }
}
