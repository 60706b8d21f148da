// Stand-in back end for running the app locally (not the real service): the HTTP server and the
// small Java facade tests use to start it, seed it and look into it.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The REST API of APIInterface on 127.0.0.1, state in memory. Data files (facebook-tokens.json,
 * ads.json) are read from the directory of the system property apiserver.data, by default
 * stubs/api-server/data under the working directory.
 */
public class ApiServer {
    public static final int DEFAULT_PORT = 8765;

    private interface Handler {
        JsonElement handle(Request request, int caller) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path + "?");
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final Store mStore = new Store();
    private final List<Route> mRoutes = new ArrayList<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;

    /** Starts a server on the port (0 picks a free one), with no state but the Facebook data. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.loadFacebookData();
        server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.mStore.mBaseUrl = "http://127.0.0.1:" + server.mServer.getAddress().getPort();
        server.mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        server.mServer.setExecutor(server.mExecutor);
        server.mServer.createContext("/", server::serve);
        server.addRoutes();
        server.mServer.start();
        return server;
    }

    /** Runs the server alone: port from args[0] or 8765, ads loaded, until killed. */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.loadAds();
        System.out.println("API server running at " + server.url() + "/");
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Base URL without the trailing slash, e.g. http://127.0.0.1:8765. */
    public String url() {
        return mStore.mBaseUrl;
    }

    /** Forgets every account, post and the rest, and the ads; the Facebook data stays. */
    public void reset() {
        mStore.reset();
    }

    /** Loads ads.json; each ad's image is a small PNG of its color, served under /media. */
    public void loadAds() throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement element : readData("ads.json").getAsJsonArray()) {
            JsonObject in = element.getAsJsonObject();
            int id = in.get("id").getAsInt();
            String file = "ad-" + id + ".png";
            mStore.putMedia(file, solidPng(Color.decode(in.get("color").getAsString())));
            ads.add(Store.obj("id", id, "company", in.get("company").getAsString(),
                    "image", mStore.mediaUrl(file), "description", in.get("description").getAsString(),
                    "link", in.get("link").getAsString()));
        }
        mStore.setAds(ads);
    }

    // ---- facade: the same operations the HTTP handlers run

    /** Signs up a user as api/signup/ does and returns the access token. */
    public String signUp(String username, String email, String password, int yob, String cc, String gender) {
        return mStore.signUp(username, email, password, String.valueOf(yob), cc, gender).get("token").getAsString();
    }

    /** Logs in as api/login/ does and returns a new access token. */
    public String logIn(String username, String password) {
        return mStore.logIn(username, password).get("token").getAsString();
    }

    /** The user id of a valid token; ApiException 401 otherwise. */
    public int userId(String token) {
        return mStore.auth(token);
    }

    public boolean isTokenValid(String token) {
        return mStore.isTokenValid(token);
    }

    /** Creates a post with one image (JPEG or PNG bytes) and returns its id. */
    public int createPost(String token, String caption, int noOfPhotos, byte[] image) {
        return mStore.createPost(mStore.auth(token), caption, String.valueOf(noOfPhotos),
                String.valueOf(System.currentTimeMillis()), image).get("id").getAsInt();
    }

    public void follow(String token, int userId) {
        mStore.follow(mStore.auth(token), userId, true);
    }

    /** Comments on a post and returns the comment id. */
    public int comment(String token, int postId, String text) {
        return mStore.comment(mStore.auth(token), postId, text).get("id").getAsInt();
    }

    /** Votes (1000/2000 left, 1001/2001 right) and returns the vote id. */
    public int vote(String token, int postId, int likeType) {
        return mStore.vote(mStore.auth(token), postId, likeType).get("id").getAsInt();
    }

    /** Saves a post and returns the bookmark id. */
    public int bookmark(String token, int postId) {
        return mStore.bookmark(mStore.auth(token), postId).get("id").getAsInt();
    }

    public boolean follows(int followerId, int followedId) {
        return mStore.follows(followerId, followedId);
    }

    /** The reasons the post was flagged with, oldest first. */
    public List<String> flags(int postId) {
        return mStore.flags(postId);
    }

    public List<String> deviceTokens(int userId) {
        return mStore.deviceTokens(userId);
    }

    /** The user's Profile as the API sends it (id, cc, yob, description, url, user, gender). */
    public JsonObject profile(int userId) {
        return mStore.profile(userId);
    }

    public String description(int userId) {
        JsonElement description = profile(userId).get("description");
        return description.isJsonNull() ? null : description.getAsString();
    }

    public String pictureUrl(int userId) {
        JsonElement url = profile(userId).get("url");
        return url.isJsonNull() ? null : url.getAsString();
    }

    public int postCount(int userId) {
        return mStore.postCount(userId);
    }

    public int commentCount(int postId) {
        return mStore.commentCount(postId);
    }

    /** {left, right} vote counts of a post. */
    public int[] likes(int postId) {
        return mStore.likes(postId);
    }

    /** How many posts the user has saved. */
    public int bookmarkCount(int userId) {
        return mStore.bookmarkCount(userId);
    }

    public int unreadNotifications(int userId) {
        return mStore.unreadCount(userId);
    }

    // ---- HTTP

    private void addRoutes() {
        Store s = mStore;
        route("POST", "/api/login/", false, (r, c) -> s.logIn(r.field("username"), r.field("password")));
        route("POST", "/api/signup/", false, (r, c) -> s.signUp(r.field("username"), r.field("email"),
                r.field("password"), r.field("yob"), r.field("cc"), r.field("gender")));
        route("POST", "/api/password/reset/", false, (r, c) -> s.resetPassword(r.field("username")));
        route("POST", "/api/fb/login/", false, (r, c) -> s.fbLogin(r.field("token"), r.field("email")));
        route("POST", "/api/fb/signup/", false, (r, c) -> s.fbSignUp(r.field("token"), r.field("username"),
                r.field("email"), r.field("yob"), r.field("cc")));
        route("POST", "/api/logout/", false, (r, c) -> {
            s.logOut(r.token, r.field("registrationId"));
            return null;
        });
        route("GET", "/api/posts/", true, (r, c) -> s.feed(c, "all", r.page(), r.path));
        route("GET", "/api/posts/following/", true, (r, c) -> s.feed(c, "following", r.page(), r.path));
        route("GET", "/api/posts/fans/", true, (r, c) -> s.feed(c, "fans", r.page(), r.path));
        route("POST", "/api/posts/", true, (r, c) -> s.createPost(c, r.field("status"), r.field("noOfPhotos"),
                r.field("name"), r.files.get("photo")));
        route("GET", "/api/posts/(\\d+)/", true, (r, c) -> s.postDetail(c, r.pathId(1)));
        route("DELETE", "/api/posts/(\\d+)/", true, (r, c) -> {
            s.deletePost(c, r.pathId(1));
            return null;
        });
        route("POST", "/api/posts/(\\d+)/like/", true, (r, c) -> s.vote(c, r.pathId(1), number(r.field("likeType"))));
        route("POST", "/api/posts/(\\d+)/flag/", true, (r, c) -> {
            s.flag(c, r.pathId(1), r.field("reason"));
            return null;
        });
        route("GET", "/api/posts/(\\d+)/comments/", true, (r, c) -> s.comments(r.pathId(1), r.page(), r.path));
        route("POST", "/api/posts/(\\d+)/comments/", true, (r, c) -> s.comment(c, r.pathId(1), r.field("comment")));
        route("DELETE", "/api/comments/(\\d+)/", true, (r, c) -> s.deleteComment(c, r.pathId(1)));
        route("POST", "/api/bookmarks/", true, (r, c) -> s.bookmark(c, number(r.field("post"))));
        route("DELETE", "/api/bookmarks/(\\d+)/", true, (r, c) -> {
            s.deleteBookmark(c, r.pathId(1));
            return null;
        });
        route("GET", "/api/profile/", true, (r, c) -> s.profileInfo(c, c, r.page(), r.path));
        route("GET", "/api/users/(\\d+)/profile/", true, (r, c) -> s.profileInfo(c, r.pathId(1), r.page(), r.path));
        Handler edit = (r, c) -> s.editProfile(c, r.fields, r.files.get("picture"), "/api/profile/");
        route("POST", "/api/profile/", true, edit);
        route("PUT", "/api/profile/", true, edit);
        route("POST", "/api/users/(\\d+)/follow/", true, (r, c) -> {
            s.follow(c, r.pathId(1), true);
            return null;
        });
        route("DELETE", "/api/users/(\\d+)/follow/", true, (r, c) -> {
            s.follow(c, r.pathId(1), false);
            return null;
        });
        route("GET", "/api/users/(\\d+)/following/", true, (r, c) -> s.users(c, r.pathId(1), false, r.page(), r.path));
        route("GET", "/api/users/(\\d+)/fans/", true, (r, c) -> s.users(c, r.pathId(1), true, r.page(), r.path));
        route("GET", "/api/notifications/", true, (r, c) -> s.notifications(c));
        route("POST", "/api/notifications/read/", true, (r, c) -> {
            s.markRead(c, r.field("ids"), true);
            return null;
        });
        route("POST", "/api/notifications/(\\d+)/read/", true, (r, c) -> {
            s.markOneRead(c, r.pathId(1), !"false".equals(r.field("read")));
            return null;
        });
        route("POST", "/api/devices/", true, (r, c) -> s.registerDevice(c, r.field("registrationId")));
        route("GET", "/api/ads/", false, (r, c) -> s.ads());
    }

    private void route(String method, String path, boolean auth, Handler handler) {
        mRoutes.add(new Route(method, path, auth, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            if (request.method.equals("GET") && request.path.startsWith("/media/")) {
                byte[] data = mStore.media(request.path.substring(7));
                if (data == null) {
                    throw new ApiException(404, "No such file.");
                }
                boolean png = data.length > 1 && data[0] == (byte) 0x89 && data[1] == 'P';
                send(exchange, 200, png ? "image/png" : "image/jpeg", data);
                return;
            }
            boolean pathKnown = false;
            for (Route route : mRoutes) {
                request.match = route.path.matcher(request.path);
                if (!request.match.matches()) {
                    continue;
                }
                pathKnown = true;
                if (route.method.equals(request.method)) {
                    int caller = route.auth ? mStore.auth(request.token) : 0;
                    JsonElement reply = route.handler.handle(request, caller);
                    send(exchange, 200, "application/json",
                            reply == null ? new byte[0] : Store.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            throw pathKnown ? new ApiException(405, "Method not allowed.") : new ApiException(404, "Not found.");
        } catch (ApiException e) {
            send(exchange, e.status, "application/json", Store.GSON.toJson(e.toJson()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            ApiException error = new ApiException(500, "Server error: " + e);
            send(exchange, 500, "application/json", Store.GSON.toJson(error.toJson()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new ApiException(400, "A number was expected.");
        }
    }

    // ---- data files

    private void loadFacebookData() throws IOException {
        for (Map.Entry<String, JsonElement> entry : readData("facebook-tokens.json").getAsJsonObject().entrySet()) {
            JsonElement email = entry.getValue();
            mStore.mFacebookEmails.put(entry.getKey(), email.isJsonNull() ? null : email.getAsString());
        }
    }

    private static JsonElement readData(String name) throws IOException {
        File file = new File(System.getProperty("apiserver.data", "stubs/api-server/data"), name);
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static byte[] solidPng(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
