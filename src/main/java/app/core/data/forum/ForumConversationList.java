/*
 * Wraps the conversations of one page of getConversations.
 */
package app.core.data.forum;

import java.util.List;

public class ForumConversationList {
    public List<ForumConversation> conversations;
}
