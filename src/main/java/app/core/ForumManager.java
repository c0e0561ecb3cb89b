/*
 * Wraps one ForumClient for the single forum module whose id and server address come from app
 * resources, and stores what the server returns on that ForumModule. Every method takes a module
 * id but resolves it through getModule, which knows only the configured module. A typical start is
 * loadConfig, then authenticate with the stored token and secret, then loadCurrentUser. The
 * client's token, set by authenticate or signIn, goes out with every later call. Subscribed topics
 * are cached on the module and dropped whenever the subscriptions or the signed-in user can
 * change.
 */
package app.core;

import android.content.Context;

import com.daily.abrajmgf.R;

import org.apache.xmlrpc.XmlRpcException;

import app.core.api.ForumClient;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumConversationList;
import app.core.data.forum.ForumModule;
import app.core.data.forum.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The forum module from the settings and its server session. Lists come back mutable and pages
 * are 0-based.
 */
public class ForumManager {
    /**
     * Filled from resources here and then by the load methods; callers read its fields directly.
     */
    public final ForumModule module = new ForumModule();
    /**
     * Shared by all methods; its token field holds the session state.
     */
    public final ForumClient client;

    public ForumManager(Context context) {
        module.id = context.getResources().getInteger(R.integer.forum_module_id);
        module.url = context.getString(R.string.forum_server_url);
        // Throws IllegalArgumentException here if the configured address is not a valid URL.
        client = new ForumClient(module.url);
    }

    /**
     * Any id other than the configured one gives null.
     */
    public ForumModule getModule(long moduleId) {
        return moduleId == module.id ? module : null;
    }

    /**
     * The config is fetched first, then the forum tree. getForum and the ForumModule feature
     * checks rely on what these two calls store.
     */
    public void loadConfig(long moduleId) throws XmlRpcException {
        getModule(moduleId).forumConfig = (Map<String, Object>) client.call("get_config");
        getModule(moduleId).forums = ForumClient.forums((Object[]) client.call("get_forum"));
    }

    /**
     * True once authenticate or signIn has left a non-empty token on the client.
     */
    public boolean isAuthenticated() {
        return client.token.length() > 0;
    }

    /**
     * Resumes a stored session; without one, or when the server refuses it, the client stays a
     * guest.
     */
    public void authenticate(String token, String secret) throws XmlRpcException {
        if (token == null || secret == null) {
            return;
        }
        // The token must be on the client before the call, because call sends it as the first
        // argument.
        client.token = token;
        if (!client.action("authenticate", secret).success) {
            // A refused session is dropped, so later calls go out as a guest instead of with a
            // rejected token.
            client.token = "";
        }
    }

    public void loadCurrentUser(long moduleId) throws XmlRpcException {
        ForumClient.ActionResult user = client.action("get_user_info");
        // A failed answer stores null, which makes ForumModule.isLoggedIn false.
        getModule(moduleId).currentUser = user.success ? user.data : null;
    }

    /**
     * On success the data holds the session's "token" and "secret".
     */
    public ForumClient.ActionResult signIn(long moduleId, String userName, String password) throws XmlRpcException {
        ForumClient.ActionResult result = client.action("login", userName, password);
        if (result.success) {
            // Only the token is kept on the client. Storing it for later is done separately,
            // through Credentials.save.
            client.token = (String) result.data.get("token");
        }
        // Runs whether or not the sign-in succeeded, so a list cached for the previous session is
        // never shown for the new one.
        clearSubscribedTopics(moduleId);
        return result;
    }

    /**
     * mode "TOP" gives the forum's sticky topics, "ANN" its announcements and "" the rest.
     */
    public List<Topic> getTopics(long moduleId, String forumId, int page, int size, String mode) throws XmlRpcException {
        // The mode string goes to the server as given, after the forum id, page and size.
        return client.topics("get_topic", forumId, page, size, mode);
    }

    /**
     * The whole list is fetched once and kept until clearSubscribedTopics, which a sign-in and a
     * subscription change also call.
     */
    public List<Topic> getSubscribedTopics(long moduleId, int page, int size) throws XmlRpcException {
        ForumModule module = getModule(moduleId);
        // Only the first call after a clear reaches the server; later pages are cut from the
        // cached list.
        if (module.subscribedTopics == null) {
            module.subscribedTopics = client.topics("get_subscribed_topic");
        }
        int count = module.subscribedTopics.size();
        // Bounds are clamped to the list size. With 25 topics and size 10, page 2 gives items 20
        // to 24 and page 3 gives an empty list instead of throwing. The copy lets callers change
        // the result without touching the cache.
        return new ArrayList<Topic>(module.subscribedTopics.subList(Math.min(page * size, count), Math.min((page + 1) * size, count)));
    }

    public void clearSubscribedTopics(long moduleId) {
        getModule(moduleId).subscribedTopics = null;
    }

    public void refreshSubscribedForums(long moduleId) throws XmlRpcException {
        getModule(moduleId).subscribedForums = ForumClient.forums((Object[]) client.call("get_subscribed_forum"));
    }

    /**
     * Null until refreshSubscribedForums has run.
     */
    public List<Forum> getSubscribedForums(long moduleId) {
        return getModule(moduleId).subscribedForums;
    }

    public List<Topic> getParticipatedTopics(long moduleId, int page, int size, String userName, String userId) throws XmlRpcException {
        // A missing user name or id is sent as an empty string.
        return client.topics("get_participated_topic", orEmpty(userName), orEmpty(userId), page, size);
    }

    public List<Topic> getUnreadTopics(long moduleId, int page, int size) throws XmlRpcException {
        return client.topics("get_unread_topic", page, size);
    }

    public List<Topic> getLatestTopics(long moduleId, int page, int size) throws XmlRpcException {
        return client.topics("get_latest_topic", page, size);
    }

    public ForumClient.TopicListResult getTopicsStartedBy(long moduleId, String userName, String userId) throws XmlRpcException {
        return userTopics("get_user_topic", userName, userId);
    }

    public ForumClient.TopicListResult getTopicsRepliedBy(long moduleId, String userName, String userId) throws XmlRpcException {
        return userTopics("get_user_reply_topic", userName, userId);
    }

    public ForumClient.TopicListResult userTopics(String method, String userName, String userId) throws XmlRpcException {
        ForumClient.ActionResult answer = client.action(method, orEmpty(userName), orEmpty(userId));
        ForumClient.TopicListResult result = new ForumClient.TopicListResult();
        // The answer's status and message are copied, and its "topics" array is parsed into Topic
        // objects.
        result.success = answer.success;
        result.message = answer.message;
        result.data = ForumClient.topics((Object[]) answer.data.get("topics"));
        return result;
    }

    public List<Topic> searchTopics(long moduleId, int page, int size, String query) throws XmlRpcException {
        // The query is sent before page and size, unlike the other list calls.
        return client.topics("search_topic", query, page, size);
    }

    public ForumClient.ActionResult subscribeTopic(long moduleId, String topicId) throws XmlRpcException {
        // The cache is cleared before the call, so the list is fetched again next time even if the
        // call throws.
        clearSubscribedTopics(moduleId);
        return client.action("subscribe_topic", topicId);
    }

    public ForumClient.ActionResult unsubscribeTopic(long moduleId, String topicId) throws XmlRpcException {
        clearSubscribedTopics(moduleId);
        return client.action("unsubscribe_topic", topicId);
    }

    public ForumClient.ActionResult newTopic(long moduleId, String forumId, String subject, String body) throws XmlRpcException {
        return client.action("new_topic", forumId, subject, body);
    }

    public Forum getForum(long moduleId, String forumId) {
        // Linear search over the tree that loadConfig stored; null when no forum has that id.
        for (Forum forum : getModule(moduleId).forums) {
            if (forum.id.equals(forumId)) {
                return forum;
            }
        }
        return null;
    }

    /**
     * The signed-in user's conversations, newest first; a guest gets success false and the
     * server's message.
     */
    public ForumClient.Result<ForumConversationList> getConversations(long moduleId, int page, int pageSize) throws XmlRpcException {
        ForumClient.ActionResult answer = client.action("get_conversations", page, pageSize);
        ForumClient.Result<ForumConversationList> result = new ForumClient.Result<ForumConversationList>();
        result.success = answer.success;
        result.message = answer.message;
        // On failure data stays null, and only success and message are set.
        if (answer.success) {
            result.data = new ForumConversationList();
            result.data.conversations = new ArrayList<ForumConversation>();
            // Each element of "list" is a struct, turned into a ForumConversation by
            // ForumClient.conversation.
            for (Object struct : (Object[]) answer.data.get("list")) {
                result.data.conversations.add(ForumClient.conversation((Map<String, Object>) struct));
            }
        }
        return result;
    }

    /**
     * recipients: user names separated by commas.
     */
    public ForumClient.ActionResult newConversation(long moduleId, String recipients, String subject, String body) throws XmlRpcException {
        return client.action("new_conversation", recipients, subject, body);
    }

    /**
     * Maps null to "" and passes every other string through unchanged.
     */
    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
