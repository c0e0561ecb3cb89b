/*
 * Shows one forum module's conversations as a paged list that loads more as the user scrolls, and
 * hands the tapped conversation to the host activity. ConversationLoadTask asks forumManager in
 * the background for the page after page, then on the UI thread builds the ConversationAdapter or
 * appends to it, advances page, and drops the loading footer once a short page arrives. The scroll
 * listener starts the next load when the last row shows. The refresh item and a new-conversation
 * result reset page, hasMore and the footer, then start a fresh load. listView, emptyView and
 * footerView are set in onActivityCreated before it starts the first load, and the task's
 * callbacks rely on that order.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.daily.abrajmgf.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import app.core.api.ForumClient;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumConversationList;
import app.core.data.forum.ForumModule;
import app.core.helper.DateFormatter;
import app.core.helper.DisplayUtil;
import app.core.helper.ErrorReporter;
import app.core.helper.ThemeColorHelper;
import app.core.util.BackgroundTask;
import app.core.util.MenuItemTinter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {

	public ApplicationContext appContext;
	public ListView listView;
	public TextView emptyView;

	/**
	 * Read from the "ARG_MODULE_ID" argument in onActivityCreated, then passed to every load, to
	 * the selection callback and to the activities started from the menu.
	 */
	public long moduleId;

	/**
	 * Most recent load task. The scroll listener starts a new one only when this is non-null and
	 * FINISHED, and refresh only when it is null or FINISHED, so two loads never overlap through
	 * those paths.
	 */
	public ConversationLoadTask loadTask;
	public ConversationAdapter adapter;

	public View footerView;

	public ForumModule module;

	/**
	 * Index of the last page loaded successfully, with -1 meaning none yet, so the next request
	 * starts at page + 1 = 0. It only advances on success, so after a failed load the same page is
	 * requested again.
	 */
	public int page = -1;
	public int pageSize = 20;
	/**
	 * Cleared when a page comes back shorter than pageSize. After that the footer is removed and
	 * scrolling starts no more loads until refresh sets it back to true.
	 */
	public boolean hasMore = true;
	/**
	 * Checked by the scroll listener before it starts a load, and set to false after each
	 * successful page.
	 */
	public boolean loading = false;
	
	// Container Activity must implement this interface
	public interface OnConversationSelectedListener {
		public void onConversationSelected(Long moduleId, String topicId);
	}

	/**
	 * Set from the host activity in onAttach and called with the module id and the conversation id
	 * when a row is tapped.
	 */
	public OnConversationSelectedListener listener;

	/**
	 * Sets the progress bar to GONE when the fade-out ends; otherwise the bar would show again at
	 * full opacity once the animation stopped applying.
	 */
	public class HideProgressListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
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

	public final void hideProgressAnimated() {
		// The view can be gone when a load finishes late, hence the null check; any other failure
		// is reported rather than thrown.
		try {
			if (getView() != null) {
				// progress
				ProgressBar progressbar = (ProgressBar) getView().findViewById(R.id.progress);
				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				fadeOut.setAnimationListener(new HideProgressListener(progressbar));
				progressbar.startAnimation(fadeOut);
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	public final void showProgressBar() {
		// Unlike the hiding path there is no null check here, so a missing view ends up in the
		// catch and is reported.
		try {
			// progress
			ProgressBar progressbar = (ProgressBar) getView().findViewById(R.id.progress);
			progressbar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	// Action bar height taken from the activity's theme
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		TypedArray actionbarSizeTypedArray = getActivity().obtainStyledAttributes(tv.data, new int[] { R.attr.actionBarSize });
		// Returns -1 when the theme does not define actionBarSize; the TypedArray must be recycled
		// after use.
		int actionBarHeight = actionbarSizeTypedArray.getDimensionPixelSize(0, -1);
		actionbarSizeTypedArray.recycle();
		return actionBarHeight;
	}

	/**
	 * Cached in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView author;
		public TextView title;
		public TextView shortContent;
		public TextView time;
		public SimpleDraweeView icon;
	}

	/**
	 * Binds conversations into card rows; layoutResource chooses the dark or light card layout,
	 * and the list passed in is the one the ArrayAdapter base class also holds, so pages added
	 * later through addAll are visible to conversations.get(position).
	 */
	public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
		public List<ForumConversation> conversations;
		public ApplicationContext appContext;
		public LayoutInflater inflater;
		public int layoutResource;

		public ConversationAdapter(Context context, int textViewResourceId, List<ForumConversation> conversations, int layoutResource) {
			super(context, textViewResourceId, conversations);
			this.appContext = (ApplicationContext) context.getApplicationContext();
			this.conversations = conversations;
			this.layoutResource = layoutResource;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ForumConversation conversation = null;
			try {
				ViewHolder holder;
				// A new row is inflated and gets a fresh holder; a recycled row brings its holder
				// back from the tag.
				if (convertView == null) {
					convertView = inflater.inflate(layoutResource, null, false);

					holder = new ViewHolder();
					holder.author = (TextView) convertView.findViewById(R.id.conversationauthor);
					holder.time = (TextView) convertView.findViewById(R.id.conversationtime);
					holder.title = (TextView) convertView.findViewById(R.id.conversationtitle);
					holder.shortContent = (TextView) convertView.findViewById(R.id.shortcontent);
					holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				conversation = this.conversations.get(position);
				String authorName = null;
				String iconUrl = null;
				// participants is keyed by author id; the author's entry is a map whose "icon_url"
				// is a String and whose "username" is raw bytes, decoded with the platform default
				// charset.
				if (conversation.participants != null) {
					if (conversation.participants.containsKey(conversation.authorId)) {
						HashMap<String, Object> user = (HashMap<String, Object>) conversation.participants.get(conversation.authorId);
						if (user.containsKey("icon_url"))
							iconUrl = (String) user.get("icon_url");
						if (user.containsKey("username")) {
							authorName = new String((byte[]) user.get("username"));
						}
					}
				}
				if (iconUrl != null && iconUrl.length() > 0) {
					Uri uri = Uri.parse(iconUrl);
					// setOldController passes the row's previous controller to Fresco, so a
					// recycled row is rebound rather than given a wholly new controller.
					PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(uri);
					builder.setAutoPlayAnimations(true);
					builder.setOldController(holder.icon.getController());
					DraweeController controller = builder.build();
					holder.icon.setController(controller);
				} else {
					// With no icon URL, the theme's default avatar is shown, which also replaces
					// any image left on a recycled row.
					if (appContext.themeManager.isDarkTheme())
						holder.icon.setImageResource(R.drawable.default_avatar_dark);
					else
						holder.icon.setImageResource(R.drawable.default_avatar_light);
				}
				// Falls back to the raw author id when the participant entry gives no username.
				if (authorName == null)
					authorName = conversation.authorId;

				holder.author.setText(authorName);

				if (conversation.lastUpdateTime != null) {
					holder.time.setVisibility(View.VISIBLE);
					// A conversation updated today shows only its time; an older one shows its
					// date. Both use the device's default time zone.
					if (DateFormatter.isSameDay(conversation.lastUpdateTime, new Date())) {
						holder.time.setText(DateFormatter.formatTime(appContext, conversation.lastUpdateTime, TimeZone.getDefault()));
					} else {
						holder.time.setText(DateFormatter.formatDate(appContext, conversation.lastUpdateTime, TimeZone.getDefault()));
					}
				} else {
					// Blank text stops a recycled row from showing the previous conversation's
					// time.
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText("");
				}

				// Colors are reapplied on every bind because a recycled row keeps whatever colors
				// were set on it before.
				if (appContext.themeManager.isDarkTheme()) {
					holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
				} else {
					holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
				}

				// set title
				if (conversation.title != null && conversation.title.length() > 0) {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(conversation.title);
				} else {
					// GONE collapses the title line for conversations without a title.
					holder.title.setVisibility(View.GONE);
				}

			} catch (Exception ex) {
				// Failures are reported and the row is still returned, possibly bound only in
				// part.
				ErrorReporter.reportException(ex);
			}
			return convertView;
		}
	}

	public class ConversationLoadTask extends BackgroundTask<Void, Void, ForumClient.Result<ForumConversationList>> {

		@Override
		public void onPreExecute() {
			// Hides the empty message and shows the progress bar before the request starts.
			getEmptyView().setVisibility(View.GONE);
			showProgress();
		}

		@Override
		public ForumClient.Result<ForumConversationList> doInBackground(Void... args) {
			try {
				// Requests the page after the last one loaded: the first load (page -1) asks for
				// 0, and after two successful loads (page 1) the next asks for 2.
				int start = page + 1;
				return appContext.forumManager.getConversations(moduleId, start, pageSize);
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}
			// A null result is treated as a failure in onPostExecute, which then shows the
			// standard error message.
			return null;
		}

		@Override
		public void onProgressUpdate(Void... progress) {
		}

		@Override
		public void onPostExecute(ForumClient.Result<ForumConversationList> result) {
			// The fragment may have been detached while the request ran; the result is then
			// dropped.
			if (isAdded()) {

				if (result != null && result.success && result.data != null && result.data.conversations != null && result.data.conversations.size() >= 0) {

					// Advanced only here, so page counts successful loads only.
					page++;

					// The first success creates the adapter around the returned list, with the
					// card layout for the current theme. Later pages are appended. If the list
					// view has no adapter because the view was rebuilt during the load, the
					// adapter is attached again.
					if (getAdapter() == null) {
						if (appContext.themeManager.isDarkTheme()) {
							setAdapter(new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark));
						} else {
							setAdapter(new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light));
						}
						getListView().setAdapter(getAdapter());
					} else {
						getAdapter().addAll(result.data.conversations);
						if (getListView().getAdapter() == null)
							getListView().setAdapter(getAdapter());
					}

					// A short page marks the end. For example, 13 rows back out of 20 clears
					// hasMore and removes the footer. Exactly 20 keeps the footer, and the next
					// scroll load may return none.
					if (result.data.conversations.size() < pageSize) {
						setHasMore(false);
					}
					if (!hasMore()) {
						getListView().removeFooterView(getFooterView());
					}

					// The list shows only when the adapter holds rows; otherwise the empty message
					// takes its place.
					if ((getAdapter() != null) && (getAdapter().getCount() != 0)) {
						getListView().setVisibility(View.VISIBLE);
						getEmptyView().setVisibility(View.GONE);
					} else {
						getListView().setVisibility(View.GONE);
						getEmptyView().setVisibility(View.VISIBLE);
					}

					// After the first page, the list is positioned on the first row below the
					// spacer header.
					if (getPage() == 0) {
						getListView().setSelectionAfterHeaderView();
					}

					setLoading(false);
					hideProgress();
				} else {
					// Conversations already listed stay visible.
					if (getAdapter() == null || getAdapter().getCount() == 0) {
						getListView().setVisibility(View.GONE);
						getEmptyView().setVisibility(View.VISIBLE);
					}
					// Uses the server's message when it is non-empty, otherwise the standard error
					// string.
					String message = getString(R.string.standard_error_message);
					if (result != null && result.message != null && result.message.length() > 0) {
						message = result.message;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				hideProgress();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener; otherwise attaching fails with a
			// ClassCastException naming the activity.
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for the fragment's menu callbacks to be called at all.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			MenuItem newConversationItem = menu.findItem(R.id.menu_new_conversation);
			// Icons are white when white is the readable foreground on the configured action bar
			// color, grey600 otherwise.
			if (ThemeColorHelper.getForegroundColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.refresh);
				MenuItemTinter.tint(appContext, refreshItem, R.color.white);

				newConversationItem.setIcon(R.drawable.pencil_outline);
				MenuItemTinter.tint(appContext, newConversationItem, R.color.white);
			} else {
				refreshItem.setIcon(R.drawable.refresh);
				MenuItemTinter.tint(appContext, refreshItem, R.color.grey600);

				newConversationItem.setIcon(R.drawable.pencil_outline);
				MenuItemTinter.tint(appContext, newConversationItem, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View rootView = getView();
		try {
			// The cast needs an AppCompatActivity host. Any failure in this method jumps to the
			// catch and skips the rest of the setup.
			ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			this.moduleId = getArguments().getLong("ARG_MODULE_ID");
			// Kept for the login check when the new-conversation item is chosen.
			this.module = appContext.forumManager.getModule(moduleId);

			// Get empty view
			emptyView = (TextView) rootView.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			// Get list view
			listView = (ListView) rootView.findViewById(R.id.list);
			listView.setVisibility(View.GONE);

			// Set margin top to actionbar height
			View header = new View(getActivity());
			// The header is the action bar height plus 2dp. For example, a 112px bar and a 4px
			// margin give a 116px header, which keeps the first row clear of the bar.
			int margin = DisplayUtil.dpToPx(appContext, 2);
			header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight() + margin));
			header.setMinimumHeight(getActionBarHeight());
			header.setClickable(true);

			// The header shifts every adapter position by one, which selectConversation has to
			// undo.
			listView.addHeaderView(header);

			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectConversation(position);
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstvisible, int visibleCount, int totalCount) {
					// Loads when the last item is on screen. For example, 20 rows plus header and
					// footer make 22 items; with the first visible at 15 and 7 visible, 15 + 7 =
					// 22, so a load can start.
					boolean loadmore = (hasMore) && (visibleCount > 0) && (totalCount > 0) && (firstvisible + visibleCount == totalCount) && (!loading);
					if (loadmore && loadTask != null && loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
						loadTask = new ConversationLoadTask();
						loadTask.execute();
					}
				}
			});

			// hasMore is true when the fragment is first created, so the footer is added then; it
			// is not selectable, so taps on it are ignored.
			if (hasMore) { // Initially there are always more entries to load
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// Rebuilding the view keeps this fragment's fields. A finished load's adapter is
			// attached again without reloading, and a running load attaches its adapter when it
			// finishes. Only a fragment that has never loaded starts the first load.
			if (loadTask != null) {
				// A previous load has finished: show its results in the list
				if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
					// Show list view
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
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		case R.id.menu_refresh:
			// Refresh is ignored while a load is running. Clearing the adapter keeps it non-null,
			// so the next result is appended into it.
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				page = -1;
				// The footer is added again only when it was removed, so it is never added twice.
				if (!hasMore) {
					listView.addFooterView(footerView, null, false);
				}
				hasMore = true;
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
			break;
		case R.id.menu_new_conversation:
			// A signed-out user is sent to sign in, with no result expected. A signed-in user
			// opens the new-conversation screen with request code 8, which onActivityResult
			// checks.
			if (!module.isLoggedIn()) {
				// start sign in activity
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				startActivityForResult(intent, 8);
			}
			break;

		}
		// Every item, handled or not, returns what the superclass returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Refresh stays enabled each time the menu is prepared, even while a load is running.
		menu.findItem(R.id.menu_refresh).setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 matches the new-conversation activity started from the menu.
		// RESULT_FIRST_USER triggers the same full reload as refresh.
		if (requestCode == 8) {
			if (resultCode == Activity.RESULT_FIRST_USER) {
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
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
		}

	}

	// Position includes the list header
	public final void selectConversation(int position) {
		// Subtracting one turns a list position into an index in the adapter.
		ForumConversation conversation = adapter.getItem(position - 1);
		// The conversation is stored in the shared forum state before the host is called, so the
		// code that runs in the callback can read it.
		appContext.forumState.currentConversation = conversation;
		listener.onConversationSelected(moduleId, conversation.conversationId);
	}

	private boolean hasMore() {
		return this.hasMore;
	}

	private boolean setLoading(boolean loading) {
		return this.loading = loading;
	}

	private View getFooterView() {
		return this.footerView;
	}

	private void showProgress() {
		showProgressBar();
	}

	private void hideProgress() {
		hideProgressAnimated();
	}

	private TextView getEmptyView() {
		return this.emptyView;
	}

	private ConversationAdapter getAdapter() {
		return this.adapter;
	}

	private void setAdapter(ConversationAdapter adapter) {
		this.adapter = adapter;
	}

	private ListView getListView() {
		return this.listView;
	}

	private boolean setHasMore(boolean hasMore) {
		return this.hasMore = hasMore;
	}

	private int getPage() {
		return this.page;
	}


}
