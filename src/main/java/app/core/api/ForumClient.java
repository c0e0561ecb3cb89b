/*
 * Sends XML-RPC requests through one Apache XmlRpcClient bound to the address given at
 * construction, and always puts the session token first in the argument list. call returns the raw
 * answer. action reads the status fields of a struct answer into an ActionResult. topics, forums
 * and conversation turn answer structs into the app's data classes. The token is the only mutable
 * state, and ForumManager sets it on sign-in or when it resumes a stored session.
 */
package app.core.api;

import android.net.Uri;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import app.core.data.forum.Forum;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumModule;
import app.core.data.forum.Topic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The app's client of a forum server: XML-RPC over HTTP. Every call sends the session token
 * first, "" for a guest.
 */
public class ForumClient {

    /**
     * Common shape of a server answer: a success flag, the server's message, and data whose type
     * depends on the call.
     */
    public static class Result<T> {
        public boolean success;
        public String message;
        public T data;
    }

    public static class TopicListResult extends Result<List<Topic>> {
    }

    public static class ActionResult extends Result<Map<String, Object>> {
    }

    public final XmlRpcClient client = new XmlRpcClient();
    /**
     * Empty for a guest; ForumManager writes it after sign-in or a resumed session.
     */
    public String token = "";

    public ForumClient(String url) {
        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            // A malformed address is rethrown unchecked with the address as its message, so a bad
            // setting fails at construction instead of on the first call.
            config.setServerURL(new URL(url));
            client.setConfig(config);
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException(url, ex);
        }
    }

    public Object call(String method, Object... params) throws XmlRpcException {
        // The token always takes slot 0: call("x", a, b) sends [token, a, b].
        Object[] args = new Object[params.length + 1];
        args[0] = token;
        System.arraycopy(params, 0, args, 1, params.length);
        return client.execute(method, args);
    }

    /**
     * Calls a method that answers a struct with "result" and "result_text"; the struct is the data.
     */
    public ActionResult action(String method, Object... params) throws XmlRpcException {
        ActionResult result = new ActionResult();
        // The answer must be a struct; any other shape ends in a ClassCastException.
        result.data = (Map<String, Object>) call(method, params);
        // Only a Boolean true counts. A missing "result" or any other value makes success false.
        result.success = Boolean.TRUE.equals(result.data.get("result"));
        result.message = (String) result.data.get("result_text");
        return result;
    }

    public List<Topic> topics(String method, Object... params) throws XmlRpcException {
        return topics((Object[]) call(method, params));
    }

    /**
     * Apache XML-RPC hands structs over as maps and arrays as Object[]. Each field is cast to the
     * type the server sends for it, and the list keeps the server's order.
     */
    public static List<Topic> topics(Object[] structs) {
        List<Topic> topics = new ArrayList<Topic>();
        for (Object struct : structs) {
            Map<String, Object> m = (Map<String, Object>) struct;
            Topic topic = new Topic();
            topic.topicId = (String) m.get("topic_id");
            topic.forumId = (String) m.get("forum_id");
            topic.title = (String) m.get("title");
            topic.shortContent = (String) m.get("short_content");
            topic.authorDisplayName = (String) m.get("author_display_name");
            topic.authorUserName = (String) m.get("author_username");
            topic.iconUrl = (String) m.get("icon_url");
            topic.postTime = (Date) m.get("post_time");
            topic.replyCount = (Integer) m.get("reply_count");
            topic.viewCount = (Integer) m.get("view_count");
            topic.likeCount = (Integer) m.get("like_count");
            topic.isClosed = (Boolean) m.get("is_closed");
            topic.isDeleted = (Boolean) m.get("is_deleted");
            topic.hasNewPost = (Boolean) m.get("new_post");
            topic.isSubscribed = (Boolean) m.get("is_subscribed");
            topics.add(topic);
        }
        return topics;
    }

    /**
     * The result is a flat list in server order; the hierarchy exists only through parentId.
     */
    public static List<Forum> forums(Object[] structs) {
        List<Forum> forums = new ArrayList<Forum>();
        for (Object struct : structs) {
            Map<String, Object> m = (Map<String, Object>) struct;
            Forum forum = new Forum();
            forum.id = (String) m.get("forum_id");
            forum.name = (String) m.get("forum_name");
            forum.parentId = (String) m.get("parent_id");
            forum.isCategory = (Boolean) m.get("is_category");
            forum.hasNewPost = (Boolean) m.get("new_post");
            forums.add(forum);
        }
        return forums;
    }

    /**
     * participants is kept as the raw map whose shape ForumConversation describes.
     */
    public static ForumConversation conversation(Map<String, Object> m) {
        ForumConversation conversation = new ForumConversation();
        conversation.conversationId = (String) m.get("conv_id");
        conversation.title = (String) m.get("conv_subject");
        conversation.authorId = (String) m.get("author_id");
        conversation.lastUpdateTime = (Date) m.get("last_update_time");
        conversation.participants = (Map<String, Object>) m.get("participants");
        return conversation;
    }

    /**
     * The topic's web address on the module's server.
     */
    public static String buildTopicUrl(ForumModule module, String topicId, String title, String forumId, boolean isAnnouncement) {
        // Uri.Builder encodes each part. Topic "42" in forum "7" becomes the module address plus
        // /topic/42?f=7&title=…, or /announcement/42 when isAnnouncement is set.
        return Uri.parse(module.url).buildUpon().appendPath(isAnnouncement ? "announcement" : "topic").appendPath(topicId)
                .appendQueryParameter("f", forumId).appendQueryParameter("title", title).build().toString();
    }
}
