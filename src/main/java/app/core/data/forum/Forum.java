/*
 * One forum or category from the server's forum tree, which ForumClient.forums returns as a flat
 * list.
 */
package app.core.data.forum;

public class Forum {
    public String id;
    public String name;
    /**
     * "-1" for a forum at the top of the tree.
     */
    public String parentId;
    public boolean isCategory;
    public boolean hasNewPost;
}
