/*
 * Plain shared fields that one screen sets and the next reads. For example, currentConversation
 * must be set before onConversationSelected fires.
 */
package app.core;

import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumListItem;

/**
 * What the forum screens hand to the next screen.
 */
public class ForumState {
    public ForumListItem selectedItem;
    public ForumConversation currentConversation;
}
