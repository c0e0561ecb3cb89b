/*
 * Lists the forums of the given module whose parent is the "ForumId" argument, using a card row
 * layout that matches the current theme. Each tap is passed to the ForumTopicFragment that sits
 * beside this fragment in the parent fragment's child manager. It hands over the tapped forum's id
 * along with the current forum id. The position-indexed children list and the adapter's names list
 * are built together, so a row position picks the matching Forum.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.daily.abrajmgf.R;
import com.wellaren.context.ApplicationContext;

import app.core.data.forum.Forum;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the child forums of "ForumId". A tapped one opens through the topic list in the same
 * parent, as ForumTopicFragment.openForumBrowse does.
 */
public class ForumBrowseFragment extends Fragment {
    /**
     * Row position n of the list maps to children.get(n); only valid after onCreateView has filled
     * it.
     */
    public final List<Forum> children = new ArrayList<Forum>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationContext appContext = (ApplicationContext) getActivity().getApplicationContext();
        final String forumId = getArguments().getString("ForumId");
        final long moduleId = getArguments().getLong("ModuleId");
        // Cleared because onCreateView can run again for the same fragment, which would otherwise
        // append duplicates.
        children.clear();
        List<String> names = new ArrayList<String>();
        for (Forum forum : appContext.forumManager.getModule(moduleId).forums) {
            // Forums with a parentId equal to forumId count as children; every forum needs a
            // non-null parentId.
            if (forum.parentId.equals(forumId)) {
                children.add(forum);
                names.add(forum.name);
            }
        }
        ListView listView = (ListView) inflater.inflate(R.layout.forum_browse, container, false);
        int rowLayout = appContext.themeManager.isDarkTheme() ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light;
        // Each row shows only the forum name in the layout's R.id.title view.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), rowLayout, R.id.title, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Requires a parent fragment whose child manager holds a ForumTopicFragment at
                // forum_topic_root_frame.
                ForumTopicFragment topicList = (ForumTopicFragment) getParentFragment().getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame);
                // Passes the tapped child's id, with the forum being browsed as the third
                // argument.
                topicList.openForumBrowse(moduleId, children.get(position).id, forumId);
            }
        });
        return listView;
    }
}
