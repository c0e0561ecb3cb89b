/*
 * Answers every XML-RPC call in one synchronized execute, which maps the token in the first
 * parameter to a user id through sessions and then dispatches on the method name. Calls open to
 * guests come first; a guest reaching the rest gets empty arrays for the unread and subscribed
 * lists and a failed result otherwise. Topic lists are filtered, sorted newest first and turned
 * into maps, then cut by page with a 0-based page number and a size. Reads and subscriptions go
 * through per-user sets keyed as kind:userId, which marks() creates on first use. stop() also
 * closes the socket, so a new instance can bind the same port.
 */
package stubs;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the forum server, which can't be had here: XML-RPC on 127.0.0.1, seeded from
 * stubs/forum-data.tsv, with all state in memory. It answers the methods that the app's
 * ForumClient calls; every call's first parameter is the session token, "" for a guest.
 */
public class ForumServer extends WebServer implements XmlRpcHandlerMapping, XmlRpcHandler {

    static class Topic {
        String id, forum, author, title, content;
        Date time;
        int views, likes;
        String flags;
        List<String> repliers;
    }

    static class Conversation {
        String id, author, title;
        Date time;
        List<String> participants;
    }

    final Map<String, Object> config = new HashMap<String, Object>();
    final List<String[]> forums = new ArrayList<String[]>();
    final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    final List<Topic> topics = new ArrayList<Topic>();
    final List<Conversation> conversations = new ArrayList<Conversation>();
    final Map<String, Set<String>> marks = new HashMap<String, Set<String>>();
    final Map<String, String[]> sessions = new HashMap<String, String[]>();

    public ForumServer(int port) throws IOException {
        super(port, InetAddress.getByName("127.0.0.1"));
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(Paths.get("stubs/forum-data.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("config")) {
                config.put(f[1], Boolean.valueOf(f[2]));
            } else if (f[0].equals("user")) {
                users.put(f[1], Arrays.copyOfRange(f, 1, 6));
            } else if (f[0].equals("forum")) {
                forums.add(Arrays.copyOfRange(f, 1, 6));
            } else if (f[0].equals("topic")) {
                Topic t = new Topic();
                t.id = f[1];
                t.forum = f[2];
                t.author = f[3];
                t.title = f[4];
                t.content = f[5];
                t.time = new Date(now - Long.parseLong(f[6]) * 60000);
                t.views = Integer.parseInt(f[7]);
                t.likes = Integer.parseInt(f[8]);
                t.flags = f[9];
                t.repliers = ids(f[10]);
                topics.add(t);
            } else if (f[0].equals("conv")) {
                Conversation c = new Conversation();
                c.id = f[1];
                c.author = f[2];
                c.title = f[3];
                c.time = new Date(now - Long.parseLong(f[4]) * 60000);
                c.participants = ids(f[5]);
                conversations.add(c);
            } else if (!f[0].startsWith("#")) {
                marks(f[0], f[1]).add(f[2]);
            }
        }
        getXmlRpcServer().setHandlerMapping(this);
        start();
    }

    /**
     * Stops at once, so that the next server can take the port.
     */
    public void stop() throws IOException {
        shutdown();
        serverSocket.close();
    }

    static List<String> ids(String list) {
        return list.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(list.split(",")));
    }

    Set<String> marks(String kind, String userId) {
        Set<String> set = marks.get(kind + ":" + userId);
        if (set == null) {
            set = new HashSet<String>();
            marks.put(kind + ":" + userId, set);
        }
        return set;
    }

    @Override
    public XmlRpcHandler getHandler(String name) {
        return this;
    }

    @Override
    public synchronized Object execute(XmlRpcRequest request) throws XmlRpcException {
        Object[] p = new Object[request.getParameterCount()];
        for (int i = 0; i < p.length; i++) {
            p[i] = request.getParameter(i);
        }
        String[] session = sessions.get(p[0]);
        final String me = session == null ? null : session[0];
        String method = request.getMethodName();
        if (method.equals("get_config")) {
            return config;
        }
        if (method.equals("get_forum")) {
            return forumList(me, new Predicate<String[]>() {
                public boolean test(String[] f) {
                    return true;
                }
            });
        }
        if (method.equals("login")) {
            for (String[] u : users.values()) {
                if (u[1].equals(p[1]) && u[2].equals(p[2])) {
                    String token = UUID.randomUUID().toString();
                    String secret = UUID.randomUUID().toString();
                    sessions.put(token, new String[] {u[0], secret});
                    return result(true, "", "token", token, "secret", secret);
                }
            }
            return result(false, "Wrong user name or password");
        }
        if (method.equals("authenticate")) {
            return result(session != null && session[1].equals(p[1]), "The session has expired");
        }
        if (method.equals("get_topic")) {
            final String forum = (String) p[1];
            final String mode = (String) p[4];
            return page(topicList(me, new Predicate<Topic>() {
                public boolean test(Topic t) {
                    boolean sticky = t.flags.contains("S"), announcement = t.flags.contains("A");
                    return t.forum.equals(forum) && (mode.equals("TOP") ? sticky : mode.equals("ANN") ? announcement : !sticky && !announcement);
                }
            }), p[2], p[3]);
        }
        if (method.equals("get_latest_topic")) {
            return page(topicList(me, new Predicate<Topic>() {
                public boolean test(Topic t) {
                    return true;
                }
            }), p[1], p[2]);
        }
        if (method.equals("search_topic")) {
            final String query = ((String) p[1]).toLowerCase();
            return page(topicList(me, new Predicate<Topic>() {
                public boolean test(Topic t) {
                    return (t.title + "\n" + t.content).toLowerCase().contains(query);
                }
            }), p[2], p[3]);
        }
        if (method.equals("get_participated_topic")) {
            final String[] user = user((String) p[1], (String) p[2]);
            return page(topicList(me, new Predicate<Topic>() {
                public boolean test(Topic t) {
                    return user != null && (t.author.equals(user[0]) || t.repliers.contains(user[0]));
                }
            }), p[3], p[4]);
        }
        if (method.equals("get_user_topic") || method.equals("get_user_reply_topic")) {
            final String[] user = user((String) p[1], (String) p[2]);
            if (user == null) {
                return result(false, "There is no such user", "topics", new Object[0]);
            }
            final boolean started = method.equals("get_user_topic");
            return result(true, "", "topics", topicList(me, new Predicate<Topic>() {
                public boolean test(Topic t) {
                    return started ? t.author.equals(user[0]) : t.repliers.contains(user[0]);
                }
            }));
        }
        // The rest is for a signed-in user only.
        if (me == null) {
            if (method.equals("get_unread_topic") || method.equals("get_subscribed_topic") || method.equals("get_subscribed_forum")) {
                return new Object[0];
            }
            return result(false, method.equals("get_conversations") ? "Sign in to read your messages" : "Please sign in first");
        }
        if (method.equals("get_user_info")) {
            return result(true, "", "user_id", me, "username", users.get(me)[1]);
        }
        if (method.equals("get_unread_topic")) {
            return page(topicList(me, new Predicate<Topic>() {
                public boolean test(Topic t) {
                    return !marks("read", me).contains(t.id);
                }
            }), p[1], p[2]);
        }
        if (method.equals("get_subscribed_topic")) {
            return topicList(me, new Predicate<Topic>() {
                public boolean test(Topic t) {
                    return marks("sub_topic", me).contains(t.id);
                }
            });
        }
        if (method.equals("get_subscribed_forum")) {
            return forumList(me, new Predicate<String[]>() {
                public boolean test(String[] f) {
                    return marks("sub_forum", me).contains(f[0]);
                }
            });
        }
        if (method.equals("subscribe_topic")) {
            marks("sub_topic", me).add((String) p[1]);
            return result(true, "");
        }
        if (method.equals("unsubscribe_topic")) {
            marks("sub_topic", me).remove(p[1]);
            return result(true, "");
        }
        if (method.equals("new_topic")) {
            String[] forum = forum((String) p[1]);
            if (forum == null || forum[4].equals("1")) {
                return result(false, "Topics can't be posted here");
            }
            if (((String) p[2]).trim().isEmpty()) {
                return result(false, "The subject is empty");
            }
            Topic t = new Topic();
            t.id = String.valueOf(topics.size() + 1);
            t.forum = forum[0];
            t.author = me;
            t.title = (String) p[2];
            t.content = (String) p[3];
            t.time = new Date();
            t.flags = "";
            t.repliers = new ArrayList<String>();
            topics.add(0, t);
            return result(true, "", "topic_id", t.id);
        }
        if (method.equals("get_conversations")) {
            List<Object> list = new ArrayList<Object>();
            for (Conversation c : conversations) {
                if (c.participants.contains(me)) {
                    list.add(conversation(c));
                }
            }
            return result(true, "", "list", page(list.toArray(), p[1], p[2]));
        }
        if (method.equals("new_conversation")) {
            Conversation c = new Conversation();
            c.participants = ids(me);
            for (String name : ((String) p[1]).split(",")) {
                String[] recipient = user(name.trim(), "");
                if (recipient == null) {
                    return result(false, "There is no user called " + name.trim());
                }
                c.participants.add(recipient[0]);
            }
            if (((String) p[2]).trim().isEmpty()) {
                return result(false, "The subject is empty");
            }
            c.id = String.valueOf(conversations.size() + 1);
            c.author = me;
            c.title = (String) p[2];
            c.time = new Date();
            conversations.add(0, c);
            return result(true, "", "conv_id", c.id);
        }
        throw new XmlRpcException("Unknown method " + method);
    }

    String[] user(String name, String id) {
        for (String[] u : users.values()) {
            if (u[0].equals(id) || u[1].equals(name)) {
                return u;
            }
        }
        return null;
    }

    String[] forum(String id) {
        for (String[] f : forums) {
            if (f[0].equals(id)) {
                return f;
            }
        }
        return null;
    }

    static Map<String, Object> struct(Object... fields) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        return m;
    }

    static Map<String, Object> result(boolean success, String message, Object... fields) {
        Map<String, Object> m = struct(fields);
        m.put("result", success);
        m.put("result_text", message);
        return m;
    }

    /**
     * Page page (0-based) of the given size.
     */
    static Object[] page(Object[] all, Object page, Object size) {
        int from = Math.min(all.length, (Integer) page * (Integer) size);
        return Arrays.copyOfRange(all, from, Math.min(all.length, from + (Integer) size));
    }

    /**
     * The matching topics, newest first, as the user sees them.
     */
    Object[] topicList(String me, Predicate<Topic> filter) {
        List<Topic> found = new ArrayList<Topic>();
        for (Topic t : topics) {
            if (filter.test(t)) {
                found.add(t);
            }
        }
        found.sort((a, b) -> b.time.compareTo(a.time));
        List<Object> list = new ArrayList<Object>();
        for (Topic t : found) {
            Map<String, Object> m = struct("topic_id", t.id, "forum_id", t.forum, "title", t.title, "short_content", t.content,
                    "post_time", t.time, "reply_count", t.repliers.size(), "view_count", t.views, "like_count", t.likes,
                    "is_closed", t.flags.contains("C"), "is_deleted", t.flags.contains("D"),
                    "new_post", me == null || !marks("read", me).contains(t.id), "is_subscribed", me != null && marks("sub_topic", me).contains(t.id));
            String[] author = users.get(t.author);
            if (author != null) {
                if (!author[3].isEmpty()) {
                    m.put("author_display_name", author[3]);
                }
                m.put("author_username", author[1]);
                m.put("icon_url", author[4]);
            }
            list.add(m);
        }
        return list.toArray();
    }

    Object[] forumList(final String me, Predicate<String[]> filter) {
        List<Object> list = new ArrayList<Object>();
        for (final String[] f : forums) {
            if (filter.test(f)) {
                Map<String, Object> m = struct("forum_id", f[0], "parent_id", f[1], "forum_name", f[2], "description", f[3], "is_category", f[4].equals("1"));
                m.put("new_post", topicList(me, new Predicate<Topic>() {
                    public boolean test(Topic t) {
                        return t.forum.equals(f[0]) && (me == null || !marks("read", me).contains(t.id));
                    }
                }).length > 0);
                list.add(m);
            }
        }
        return list.toArray();
    }

    Map<String, Object> conversation(Conversation c) {
        Map<String, Object> participants = new HashMap<String, Object>();
        for (String id : c.participants) {
            String[] u = users.get(id);
            participants.put(id, struct("username", u[1].getBytes(StandardCharsets.UTF_8), "icon_url", u[4]));
        }
        return struct("conv_id", c.id, "conv_subject", c.title, "author_id", c.author, "last_update_time", c.time, "participants", participants);
    }
}
