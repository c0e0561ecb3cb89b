/*
 * Enums shared across screens: the display modes a topic list understands and the screens that
 * Tracker logs.
 */
package app.core.config;

public class AppConstants {

    /**
     * What a topic list shows. Browse needs a forum; Search needs a query; StartedBy and RepliedBy
     * need a user.
     */
    public enum DisplayMode {
        Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
    }

    public enum Screen {
        FeedArticleView
    }
}
