/*
 * Holds the loaded server state for one module. Every field starts null or zero, and ForumManager
 * fills them in.
 */
package app.core.data.forum;

import java.util.List;
import java.util.Map;

/**
 * One forum server the app talks to, with what has been loaded from it.
 */
public class ForumModule {
    public long id;
    public String url;
    /**
     * The server's configuration; null until loaded.
     */
    public Map<String, Object> forumConfig;
    /**
     * The signed-in user ("user_id", "username"); null for a guest.
     */
    public Map<String, Object> currentUser;
    public List<Forum> forums;
    /**
     * ForumManager clears this cache to force a fresh fetch; null means not loaded.
     */
    public List<Topic> subscribedTopics;
    public List<Forum> subscribedForums;

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public boolean isUnreadSupported() {
        // Both feature checks answer false until the config is loaded, and they need the flag to
        // be Boolean true.
        return forumConfig != null && Boolean.TRUE.equals(forumConfig.get("unread"));
    }

    public boolean isGuestSearchEnabled() {
        return forumConfig != null && Boolean.TRUE.equals(forumConfig.get("guest_search"));
    }
}
