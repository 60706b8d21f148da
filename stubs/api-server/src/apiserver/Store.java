// Stand-in back end for running the app locally (not the real service): in-memory state and rules.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Accounts, tokens, posts, votes, bookmarks, comments, follows, notifications, devices, media and
 * ads, with the rules of every endpoint. Replies are built as Gson trees whose names are the app's
 * model field names. Every method runs under the store's lock.
 */
final class Store {
    static final int PAGE_SIZE = 20;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static final class Account {
        int id, profileId, yob;
        String username, email, password, firstName, lastName, cc, gender, description, url;
    }

    static final class PostRec {
        int id, author, noOfPhotos, photoId;
        String status, created, updated, photoName, photoFile;
        final List<String> flags = new ArrayList<>();
    }

    static final class Vote {
        int id, user, post, likeType;
        String updated;
    }

    static final class BookmarkRec {
        int id, user, post;
    }

    static final class CommentRec {
        int id, post, user;
        String text, submitDate;
    }

    static final class Note {
        int id, recipient, post, generator;
        String type, created;
        boolean read;
    }

    static final class Device {
        int id, user;
        String registrationId;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<Integer, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Integer> mTokens = new HashMap<>();
    private final Map<Integer, PostRec> mPosts = new LinkedHashMap<>();
    private final List<Vote> mVotes = new ArrayList<>();
    private final Map<Integer, BookmarkRec> mBookmarks = new LinkedHashMap<>();
    private final Map<Integer, CommentRec> mComments = new LinkedHashMap<>();
    /** Follow pairs {follower, followed}, oldest first. */
    private final List<int[]> mFollows = new ArrayList<>();
    private final Map<Integer, Note> mNotes = new LinkedHashMap<>();
    private final List<Device> mDevices = new ArrayList<>();
    private final Map<String, byte[]> mMedia = new HashMap<>();
    private final List<JsonObject> mAds = new ArrayList<>();
    /** Facebook token to the email Facebook reports (null for none); kept over reset. */
    final Map<String, String> mFacebookEmails = new HashMap<>();
    private final Map<String, Integer> mFacebookLinks = new HashMap<>();
    private int mNextId;
    private long mLastMillis;
    String mBaseUrl = "http://127.0.0.1:8765";

    synchronized void reset() {
        mAccounts.clear();
        mTokens.clear();
        mPosts.clear();
        mVotes.clear();
        mBookmarks.clear();
        mComments.clear();
        mFollows.clear();
        mNotes.clear();
        mDevices.clear();
        mMedia.clear();
        mAds.clear();
        mFacebookLinks.clear();
        mNextId = 0;
    }

    // ---- accounts and tokens

    synchronized int auth(String token) {
        Integer user = token == null ? null : mTokens.get(token);
        if (user == null) {
            throw new ApiException(401, token == null ? "Authentication credentials were not provided." : "Invalid token.");
        }
        return user;
    }

    synchronized boolean isTokenValid(String token) {
        return token != null && mTokens.containsKey(token);
    }

    synchronized JsonObject signUp(String username, String email, String password, String yob, String cc, String gender) {
        if (blank(password)) {
            throw new ApiException(400, "Please enter a password.");
        }
        Account a = createAccount(username, email, yob, cc);
        a.password = password;
        a.gender = initial(gender);
        return loginReply(a, false);
    }

    synchronized JsonObject logIn(String username, String password) {
        Account a = byUsername(username);
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new ApiException(400, "Invalid username or password.");
        }
        return loginReply(a, true);
    }

    synchronized JsonObject resetPassword(String username) {
        Account a = byUsername(username);
        if (a == null) {
            throw new ApiException(404, "No account with the username " + username + ".");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Password reset instructions were sent to the email of " + a.username + ".");
        return reply;
    }

    /**
     * A linked token logs in. Without an email: Facebook's email unknown here gives 110, known
     * gives 111 with existingUser, none gives 111. With an email that is Facebook's one and an
     * account's, the token is linked and logs in.
     */
    synchronized JsonObject fbLogin(String fbToken, String email) {
        String reported = facebookEmail(fbToken);
        Integer linked = mFacebookLinks.get(fbToken);
        if (linked != null) {
            return loginReply(mAccounts.get(linked), true);
        }
        if (!blank(email)) {
            Account a = byEmail(email);
            if (a == null || reported == null || !reported.equalsIgnoreCase(email.trim())) {
                throw new ApiException(400, 112, "This email does not match your Facebook account.", false);
            }
            mFacebookLinks.put(fbToken, a.id);
            return loginReply(a, true);
        }
        if (reported == null) {
            throw new ApiException(400, 111, "Facebook did not share an email address.", false);
        }
        if (byEmail(reported) == null) {
            throw new ApiException(400, 110, "No account yet for this Facebook user.", false);
        }
        throw new ApiException(400, 111, "An account with this email exists. Please confirm your email.", true);
    }

    synchronized JsonObject fbSignUp(String fbToken, String username, String email, String yob, String cc) {
        String reported = facebookEmail(fbToken);
        if (mFacebookLinks.containsKey(fbToken)) {
            throw new ApiException(400, "This Facebook account is already registered.");
        }
        Account a = createAccount(username, blank(email) ? reported : email, yob, cc);
        mFacebookLinks.put(fbToken, a.id);
        return loginReply(a, false);
    }

    synchronized void logOut(String token, String registrationId) {
        if (token != null) {
            mTokens.remove(token);
        }
        for (Iterator<Device> it = mDevices.iterator(); it.hasNext(); ) {
            if (it.next().registrationId.equals(registrationId)) {
                it.remove();
            }
        }
    }

    synchronized JsonObject registerDevice(int caller, String registrationId) {
        if (blank(registrationId)) {
            throw new ApiException(400, "registrationId is required.");
        }
        Device device = null;
        for (Device d : mDevices) {
            if (d.registrationId.equals(registrationId)) {
                device = d;
            }
        }
        if (device == null) {
            device = new Device();
            device.id = ++mNextId;
            device.registrationId = registrationId;
            mDevices.add(device);
        }
        device.user = caller;
        return obj("id", device.id, "registrationId", registrationId);
    }

    synchronized List<String> deviceTokens(int user) {
        List<String> tokens = new ArrayList<>();
        for (Device d : mDevices) {
            if (d.user == user) {
                tokens.add(d.registrationId);
            }
        }
        return tokens;
    }

    private Account createAccount(String username, String email, String yob, String cc) {
        if (blank(username) || username.trim().contains(" ")) {
            throw new ApiException(400, "Please enter a valid username.");
        }
        if (blank(email) || !email.contains("@")) {
            throw new ApiException(400, "Please enter a valid email address.");
        }
        if (byUsername(username) != null) {
            throw new ApiException(400, "The username " + username.trim() + " is already taken.");
        }
        if (byEmail(email) != null) {
            throw new ApiException(400, "An account with this email already exists.");
        }
        Account a = new Account();
        a.id = ++mNextId;
        a.profileId = ++mNextId;
        a.username = username.trim();
        a.email = email.trim();
        a.yob = year(yob);
        a.cc = cc;
        mAccounts.put(a.id, a);
        return a;
    }

    private JsonObject loginReply(Account a, boolean existing) {
        byte[] bytes = new byte[20];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        mTokens.put(token.toString(), a.id);
        return obj("success", true, "existingUser", existing, "token", token.toString(), "profile", profileJson(a));
    }

    private String facebookEmail(String fbToken) {
        // The Facebook token is only looked up in mFacebookEmails, and Facebook itself is never
        // asked, so a token counts as valid exactly when that map holds it. The email it gives is
        // whatever was put there, including null for none.
        if (fbToken == null || !mFacebookEmails.containsKey(fbToken)) {
            throw new ApiException(401, "The Facebook session is not valid.");
        }
        return mFacebookEmails.get(fbToken);
    }

    private Account byUsername(String username) {
        for (Account a : mAccounts.values()) {
            if (username != null && a.username.equalsIgnoreCase(username.trim())) {
                return a;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : mAccounts.values()) {
            if (email != null && a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    Account account(int userId) {
        Account a = mAccounts.get(userId);
        if (a == null) {
            throw new ApiException(404, "No such user.");
        }
        return a;
    }

    // ---- posts

    synchronized JsonObject createPost(int caller, String status, String noOfPhotos, String name, byte[] photo) {
        int photos = "2".equals(noOfPhotos) ? 2 : "1".equals(noOfPhotos) ? 1 : 0;
        if (photos == 0) {
            throw new ApiException(400, "noOfPhotos must be 1 or 2.");
        }
        if (photo == null || photo.length == 0) {
            throw new ApiException(400, "A photo is required.");
        }
        PostRec p = new PostRec();
        p.id = ++mNextId;
        p.photoId = ++mNextId;
        p.author = caller;
        p.noOfPhotos = photos;
        p.status = status == null ? "" : status;
        p.created = stamp(tick());
        p.updated = p.created;
        p.photoName = name;
        p.photoFile = "post-" + p.id + ".jpg";
        mMedia.put(p.photoFile, photo);
        mPosts.put(p.id, p);
        return postJson(caller, p);
    }

    synchronized JsonObject postDetail(int caller, int postId) {
        return postJson(caller, post(postId));
    }

    synchronized void deletePost(int caller, int postId) {
        PostRec p = post(postId);
        if (p.author != caller) {
            throw new ApiException(403, "You can only delete your own posts.");
        }
        mPosts.remove(postId);
        mMedia.remove(p.photoFile);
        mVotes.removeIf(v -> v.post == postId);
        mBookmarks.values().removeIf(b -> b.post == postId);
        mComments.values().removeIf(c -> c.post == postId);
        mNotes.values().removeIf(n -> n.post == postId);
    }

    /** kind: "all", "following" (authors the caller follows) or "fans" (authors who follow the caller). */
    synchronized JsonObject feed(int caller, String kind, int page, String path) {
        List<PostRec> list = new ArrayList<>();
        for (PostRec p : mPosts.values()) {
            if (kind.equals("all") || kind.equals("following") && follows(caller, p.author)
                    || kind.equals("fans") && follows(p.author, caller)) {
                list.add(0, p);
            }
        }
        return page(list, page, path, p -> postJson(caller, p));
    }

    synchronized JsonObject vote(int caller, int postId, int likeType) {
        PostRec p = post(postId);
        if (likeType != 1000 && likeType != 1001 && likeType != 2000 && likeType != 2001) {
            throw new ApiException(400, "Unknown likeType " + likeType + ".");
        }
        if (p.author == caller) {
            throw new ApiException(400, "You cannot vote on your own post.");
        }
        for (Vote v : mVotes) {
            if (v.post == postId && v.user == caller) {
                throw new ApiException(400, "You have already voted on this post.");
            }
        }
        Vote v = new Vote();
        v.id = ++mNextId;
        v.user = caller;
        v.post = postId;
        v.likeType = likeType;
        v.updated = stamp(tick());
        p.updated = v.updated;
        mVotes.add(v);
        notify(p.author, "Result", postId, caller);
        return obj("id", v.id, "likeType", likeType, "post", postId, "updated", v.updated);
    }

    /** {left, right} vote counts of a post. */
    synchronized int[] likes(int postId) {
        int[] counts = new int[2];
        for (Vote v : mVotes) {
            if (v.post == postId) {
                counts[v.likeType % 10 == 0 ? 0 : 1]++;
            }
        }
        return counts;
    }

    synchronized void flag(int caller, int postId, String reason) {
        post(postId).flags.add(reason == null ? "" : reason);
    }

    synchronized List<String> flags(int postId) {
        return new ArrayList<>(post(postId).flags);
    }

    synchronized int postCount(int userId) {
        int count = 0;
        for (PostRec p : mPosts.values()) {
            count += p.author == userId ? 1 : 0;
        }
        return count;
    }

    private PostRec post(int postId) {
        PostRec p = mPosts.get(postId);
        if (p == null) {
            throw new ApiException(404, "This post does not exist.");
        }
        return p;
    }

    // ---- comments

    synchronized JsonObject comment(int caller, int postId, String text) {
        PostRec p = post(postId);
        if (blank(text)) {
            throw new ApiException(400, "Please write a comment.");
        }
        CommentRec c = new CommentRec();
        c.id = ++mNextId;
        c.post = postId;
        c.user = caller;
        c.text = text;
        c.submitDate = stamp(tick());
        mComments.put(c.id, c);
        notify(p.author, "Comment", postId, caller);
        return commentJson(c);
    }

    /** Newest first: page 1 holds the latest 20. */
    synchronized JsonObject comments(int postId, int page, String path) {
        post(postId);
        List<CommentRec> list = new ArrayList<>();
        for (CommentRec c : mComments.values()) {
            if (c.post == postId) {
                list.add(0, c);
            }
        }
        return page(list, page, path, this::commentJson);
    }

    synchronized JsonObject deleteComment(int caller, int commentId) {
        CommentRec c = mComments.get(commentId);
        if (c == null) {
            throw new ApiException(404, "This comment does not exist.");
        }
        if (c.user != caller && post(c.post).author != caller) {
            throw new ApiException(403, "You can only delete your own comments or comments on your posts.");
        }
        mComments.remove(commentId);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Comment deleted.");
        return reply;
    }

    synchronized int commentCount(int postId) {
        return count(mComments.values(), c -> c.post == postId);
    }

    // ---- bookmarks

    synchronized JsonObject bookmark(int caller, int postId) {
        PostRec p = post(postId);
        if (p.author == caller) {
            throw new ApiException(400, "You cannot save your own post.");
        }
        if (bookmarkId(caller, postId) != 0) {
            throw new ApiException(400, "You have already saved this post.");
        }
        BookmarkRec b = new BookmarkRec();
        b.id = ++mNextId;
        b.user = caller;
        b.post = postId;
        mBookmarks.put(b.id, b);
        notify(p.author, "bookmark", postId, caller);
        return bookmarkJson(caller, b);
    }

    synchronized void deleteBookmark(int caller, int bookmarkId) {
        BookmarkRec b = mBookmarks.get(bookmarkId);
        if (b == null || b.user != caller) {
            throw new ApiException(404, "This saved post does not exist.");
        }
        mBookmarks.remove(bookmarkId);
    }

    synchronized int bookmarkCount(int userId) {
        return count(mBookmarks.values(), b -> b.user == userId);
    }

    private int bookmarkId(int user, int postId) {
        for (BookmarkRec b : mBookmarks.values()) {
            if (b.user == user && b.post == postId) {
                return b.id;
            }
        }
        return 0;
    }

    // ---- follows and profiles

    synchronized void follow(int caller, int userId, boolean follow) {
        account(userId);
        if (userId == caller) {
            throw new ApiException(400, "You cannot follow yourself.");
        }
        boolean following = follows(caller, userId);
        if (follow && !following) {
            mFollows.add(new int[]{caller, userId});
            notify(userId, "Follow", 0, caller);
        } else if (!follow) {
            mFollows.removeIf(f -> f[0] == caller && f[1] == userId);
        }
    }

    synchronized boolean follows(int follower, int followed) {
        for (int[] f : mFollows) {
            if (f[0] == follower && f[1] == followed) {
                return true;
            }
        }
        return false;
    }

    /** fans: whom follow userId; otherwise whom userId follows. Newest follow first. */
    synchronized JsonObject users(int caller, int userId, boolean fans, int page, String path) {
        account(userId);
        List<Account> list = new ArrayList<>();
        for (int[] f : mFollows) {
            if (f[fans ? 1 : 0] == userId) {
                list.add(0, mAccounts.get(f[fans ? 0 : 1]));
            }
        }
        return page(list, page, path, a -> obj("profile", profileJson(a), "follow", followJson(caller, a.id)));
    }

    synchronized JsonObject profileInfo(int caller, int userId, int page, String path) {
        Account a = account(userId);
        List<PostRec> posts = new ArrayList<>();
        for (PostRec p : mPosts.values()) {
            if (p.author == userId) {
                posts.add(0, p);
            }
        }
        List<BookmarkRec> bookmarks = new ArrayList<>();
        for (BookmarkRec b : mBookmarks.values()) {
            if (b.user == userId && userId == caller) {
                bookmarks.add(0, b);
            }
        }
        return obj("posts", page(posts, page, path, p -> postJson(caller, p)), "profile", profileJson(a),
                "follow", followJson(caller, userId),
                "bookmarks", page(bookmarks, page, path, b -> bookmarkJson(caller, b)));
    }

    /** Null values keep what was there; a picture is stored and becomes the profile url. */
    synchronized JsonObject editProfile(int caller, Map<String, String> fields, byte[] picture, String path) {
        Account a = account(caller);
        int yob = fields.get("yob") == null ? a.yob : year(fields.get("yob"));
        a.yob = yob;
        a.firstName = keep(fields.get("firstName"), a.firstName);
        a.lastName = keep(fields.get("lastName"), a.lastName);
        a.cc = keep(fields.get("cc"), a.cc);
        a.description = keep(fields.get("description"), a.description);
        a.gender = fields.get("gender") == null ? a.gender : initial(fields.get("gender"));
        if (picture != null && picture.length > 0) {
            String file = "picture-" + caller + "-" + (++mNextId) + ".jpg";
            mMedia.put(file, picture);
            a.url = mediaUrl(file);
        }
        return profileInfo(caller, caller, 1, path);
    }

    synchronized JsonObject profile(int userId) {
        return profileJson(account(userId));
    }

    // ---- notifications

    private void notify(int recipient, String type, int postId, int generator) {
        if (recipient == generator) {
            return;
        }
        Note n = new Note();
        n.id = ++mNextId;
        n.recipient = recipient;
        n.type = type;
        n.post = postId;
        n.generator = generator;
        n.created = stamp(tick()).replace("Z", "000Z");
        mNotes.put(n.id, n);
    }

    /** Newest first, with the summary of the unread ones: comments, saves, updated results. */
    synchronized JsonObject notifications(int caller) {
        JsonArray results = new JsonArray();
        int[] unread = new int[3];
        for (Note n : mNotes.values()) {
            if (n.recipient != caller) {
                continue;
            }
            PostRec p = mPosts.get(n.post);
            results.add(obj("id", n.id, "type", n.type, "post", n.post,
                    "thumbUrl", p == null ? null : mediaUrl(p.photoFile),
                    "pturl", mAccounts.get(n.generator).url, "generatorUser", n.generator,
                    "generatorUsername", mAccounts.get(n.generator).username, "created", n.created));
            int kind = n.type.equals("Comment") ? 0 : n.type.equals("bookmark") ? 1 : n.type.equals("Result") ? 2 : -1;
            if (!n.read && kind >= 0) {
                unread[kind]++;
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = results.size() - 1; i >= 0; i--) {
            newestFirst.add(results.get(i));
        }
        JsonArray summary = new JsonArray();
        summary.add(unread[0] + " new comments");
        summary.add(unread[1] + " new saves");
        summary.add(unread[2] + " updated results");
        return obj("results", newestFirst, "summary", summary, "unreadCount", unreadCount(caller));
    }

    /** ids: comma separated notification ids, or empty for all of the caller's. */
    synchronized void markRead(int caller, String ids, boolean read) {
        List<String> only = blank(ids) ? null : java.util.Arrays.asList(ids.replace(" ", "").split(","));
        for (Note n : mNotes.values()) {
            if (n.recipient == caller && (only == null || only.contains(String.valueOf(n.id)))) {
                n.read = read;
            }
        }
    }

    synchronized void markOneRead(int caller, int noteId, boolean read) {
        Note n = mNotes.get(noteId);
        if (n == null || n.recipient != caller) {
            throw new ApiException(404, "This notification does not exist.");
        }
        n.read = read;
    }

    synchronized int unreadCount(int userId) {
        return count(mNotes.values(), n -> n.recipient == userId && !n.read);
    }

    // ---- media and ads

    synchronized byte[] media(String name) {
        return mMedia.get(name);
    }

    synchronized void putMedia(String name, byte[] data) {
        mMedia.put(name, data);
    }

    synchronized void setAds(List<JsonObject> ads) {
        mAds.clear();
        mAds.addAll(ads);
    }

    synchronized JsonArray ads() {
        JsonArray list = new JsonArray();
        for (JsonObject ad : mAds) {
            list.add(ad);
        }
        return list;
    }

    String mediaUrl(String file) {
        return mBaseUrl + "/media/" + file;
    }

    // ---- replies

    private JsonObject profileJson(Account a) {
        return obj("id", a.profileId, "cc", a.cc, "yob", a.yob, "description", a.description, "url", a.url,
                "user", obj("id", a.id, "username", a.username, "firstName", a.firstName, "lastName", a.lastName),
                "gender", a.gender);
    }

    /** The relation of the caller to other, with other's follower and following counts. */
    private JsonObject followJson(int caller, int other) {
        return obj("isFollowed", follows(caller, other), "isFan", follows(other, caller),
                "followersCount", count(mFollows, f -> f[1] == other),
                "followingCount", count(mFollows, f -> f[0] == other));
    }

    private JsonObject postJson(int caller, PostRec p) {
        String url = mediaUrl(p.photoFile);
        int[] likes = likes(p.id);
        return obj("id", p.id, "photos", obj("id", p.photoId, "url", url, "name", p.photoName, "thumbUrl", url),
                "status", p.status, "created", p.created, "updated", p.updated,
                "bookmarkCount", count(mBookmarks.values(), b -> b.post == p.id),
                "commentCount", commentCount(p.id),
                "userLiked", count(mVotes, v -> v.post == p.id && v.user == caller) > 0,
                "bookmarkId", bookmarkId(caller, p.id), "leftLikes", likes[0], "rightLikes", likes[1],
                "profile", profileJson(mAccounts.get(p.author)),
                "commentByUser", count(mComments.values(), c -> c.post == p.id && c.user == caller) > 0,
                "noOfPhotos", p.noOfPhotos, "follow", followJson(caller, p.author));
    }

    private JsonObject commentJson(CommentRec c) {
        return obj("id", c.id, "postId", c.post, "comment", c.text, "submitDate", c.submitDate,
                "profile", profileJson(mAccounts.get(c.user)));
    }

    private JsonObject bookmarkJson(int caller, BookmarkRec b) {
        return obj("id", b.id, "post", postJson(caller, mPosts.get(b.post)));
    }

    /** One page of 20: count is the total, next the URL of the following page or null. */
    private <T> JsonObject page(List<T> items, int page, String path, Function<T, JsonElement> render) {
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            results.add(render.apply(items.get(i)));
        }
        String next = page * PAGE_SIZE < items.size() ? mBaseUrl + path + "?page=" + (page + 1) : null;
        return obj("count", items.size(), "next", next, "results", results);
    }

    static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            o.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return o;
    }

    // ---- small helpers

    private static <T> int count(Iterable<T> items, Predicate<T> test) {
        int n = 0;
        for (T item : items) {
            n += test.test(item) ? 1 : 0;
        }
        return n;
    }

    /** A strictly increasing clock, so no two stamps are equal. */
    private long tick() {
        mLastMillis = Math.max(System.currentTimeMillis(), mLastMillis + 1);
        return mLastMillis;
    }

    private static String stamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static int year(String yob) {
        try {
            return Integer.parseInt(yob.trim());
        } catch (RuntimeException e) {
            throw new ApiException(400, "Please enter a valid year of birth.");
        }
    }

    /** "Female" is kept as "F", as Profile.getFullGender() maps it back. */
    private static String initial(String gender) {
        return blank(gender) ? null : gender.trim().substring(0, 1).toUpperCase(Locale.US);
    }

    private static String keep(String value, String old) {
        return value == null ? old : value;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
