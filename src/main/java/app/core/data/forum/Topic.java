/*
 * A topic as the server describes it. ForumClient.topics fills one from each answer struct, and
 * ForumListItem extends it so that a list row can carry a topic's fields directly.
 */
package app.core.data.forum;

import java.util.Date;

public class Topic {
    public String forumId;
    public String topicId;
    public String title;
    public boolean isSticky;
    public boolean isAnnouncement;
    public boolean isClosed;
    public boolean isDeleted;
    public int replyCount;
    public boolean hasNewPost;
    public int viewCount;
    public String authorDisplayName;
    public String authorName;
    public String authorUserName;
    public int likeCount;
    public Date lastReplyTime;
    public Date postTime;
    public String shortContent;
    public String iconUrl;
    public boolean isSubscribed;
    public boolean canDelete;
    public boolean canClose;
    public boolean canStick;
    public boolean canMove;
    public boolean canRename;
    public boolean canBan;
    public boolean isApproved;
}
