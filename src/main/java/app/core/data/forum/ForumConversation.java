/*
 * One private conversation, as ForumClient.conversation builds it from the server's struct.
 */
package app.core.data.forum;

import java.util.Date;
import java.util.Map;

public class ForumConversation {
    public String conversationId;
    public String title;
    public String authorId;
    public Date lastUpdateTime;
    /**
     * User id to a map whose "username" is byte[] and "icon_url" a String.
     */
    public Map<String, Object> participants;
}
