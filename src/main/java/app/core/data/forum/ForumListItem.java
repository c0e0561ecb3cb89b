/*
 * type tells whether a row uses the forum fields or the inherited topic fields.
 */
package app.core.data.forum;

/**
 * One row of a topic list: a forum (forumId, forumName, hasNewPost) or a topic (the Topic fields).
 */
public class ForumListItem extends Topic {
    public enum ItemType {
        Forum, Topic
    }

    public ItemType type;
    public String forumName;
}
