package app.core.data.forum;

public class Forum {
    public String id;
    public String name;
    public String description;
    /**
     * "-1" for a forum at the top of the tree.
     */
    public String parentId;
    public boolean isCategory;
    public boolean hasNewPost;
    public boolean isProtected;
}
