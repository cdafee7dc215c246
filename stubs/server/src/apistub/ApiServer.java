/*
 * Stand-in for the shop's JSON API server, which can't be had here. A plain JDK HTTP server that
 * keeps its state in memory, starting from seed.json, and serves the endpoints that the app calls
 * through ChopInkApi. Every answer is the envelope that ChopInkJSON reads:
 * {"meta":{"status":..,"message":{"subject":..,"body":..}},"response":..}. A call that needs a
 * login and comes without a live PHPSESSID session is answered 401. The key param is not checked.
 * Facebook's token check is a table of known tokens in the seed data.
 *
 * Start it alone with (see README):
 *   mvn -q test-compile exec:java -Dexec.mainClass=apistub.ApiServer -Dexec.classpathScope=test
 */
package apistub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {
    public static final int DEFAULT_PORT = 8765;
    static final int PAGE_SIZE = 10;
    private static ApiServer sRunning;

    private final HttpServer mServer;
    private final String mBase;
    private final byte[] mPlaceholder;

    private final List<JSONObject> mAccounts = new ArrayList<>();
    private final Map<String, Integer> mSessions = new HashMap<>();
    private final Map<String, String> mFacebookTokens = new HashMap<>();
    private final Map<String, JSONObject> mDevices = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final List<JSONObject> mActivities = new ArrayList<>();
    private List<JSONObject> mPosts, mItems, mPlaces, mCountries, mRewards;
    private JSONObject mCampaign, mCompany;

    /** Starts the server on the port, or resets the one already running there to the seed. */
    public static synchronized ApiServer start(int port) throws IOException {
        if (sRunning == null)
            sRunning = new ApiServer(port);
        sRunning.reset();
        return sRunning;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("API stand-in listening on http://localhost:" + port);
    }

    private ApiServer(int port) throws IOException {
        mBase = "http://localhost:" + port;
        mPlaceholder = readAll(ApiServer.class.getResourceAsStream("/placeholder.png"));
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** Back to the seed data: no sessions, no devices, no uploads. */
    public synchronized void reset() {
        try {
            JSONObject seed = new JSONObject(new String(
                    readAll(ApiServer.class.getResourceAsStream("/seed.json")), StandardCharsets.UTF_8));
            mSessions.clear();
            mDevices.clear();
            mUploads.clear();
            mActivities.clear();
            mCountries = numbered(seed.getJSONArray("countries"));
            mPlaces = pictured(numbered(seed.getJSONArray("places")), "map");
            mPosts = pictured(numbered(seed.getJSONArray("posts")), "pic");
            mItems = pictured(numbered(seed.getJSONArray("items")), "pic");
            // The seed lists posts and items oldest first; they are served newest first.
            Collections.reverse(mPosts);
            Collections.reverse(mItems);
            mCampaign = seed.getJSONObject("campaign");
            mCampaign.put("id", 1);
            mRewards = pictured(numbered(mCampaign.getJSONArray("rewards")), "pic");
            mCompany = seed.getJSONObject("company");
            mFacebookTokens.clear();
            JSONObject tokens = seed.getJSONObject("facebook_tokens");
            for (String token : keys(tokens))
                mFacebookTokens.put(token, tokens.getString(token));
            mAccounts.clear();
            for (JSONObject account : pictured(numbered(seed.getJSONArray("accounts")), "pic")) {
                mAccounts.add(account);
                JSONArray visits = account.getJSONArray("visits");
                for (int i = 0; i < visits.length(); i++) {
                    JSONObject visit = visits.getJSONObject(i);
                    recordActivity(account, "V", mPlaces.get(visit.getInt("place") - 1).getString("name"),
                            visit.getString("created_on"));
                }
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    // ---- what tests read back ----

    public synchronized JSONObject account(String email) {
        return byEmail(email);
    }

    public synchronized JSONObject device(String guid) {
        return mDevices.get(guid);
    }

    public synchronized int sessionCount() {
        return mSessions.size();
    }

    /** The code that a shop's counter QR code holds; the app is never sent it. */
    public synchronized String shopCode(int placeId) throws JSONException {
        return mPlaces.get(placeId - 1).getString("code");
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = new Request(exchange);
            answer = route(request, exchange.getResponseHeaders());
        } catch (JSONException | RuntimeException e) {
            answer = refuse(500, "Server error", String.valueOf(e));
        }
        byte[] body;
        if (answer.bytes != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            body = answer.bytes;
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = answer.json.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final Pattern ID_PATH = Pattern.compile("^/(posts|items|places|cards|campaigns|rewards|countries|pics/upload)/([^/]+)(/redeem)?$");

    private Answer route(Request r, Headers headers) throws JSONException {
        String path = r.path;
        if (path.equals("/pics/placeholder.png"))
            return new Answer(mPlaceholder);
        if (r.post && path.equals("/accounts/register"))
            return register(r);
        if (r.post && path.equals("/accounts/log/in"))
            return login(r, headers);
        if (r.post && path.equals("/accounts/facebook/connect"))
            return facebookConnect(r, headers);
        if (r.post && path.equals("/password/me/reset"))
            return resetPassword(r);
        if (!r.post && path.equals("/posts"))
            return ok(page(mPosts, r.intParam("pg")));
        if (!r.post && path.equals("/items"))
            return ok(page(mItems, r.intParam("pg")));
        if (!r.post && path.equals("/places"))
            return places(r);
        if (!r.post && path.equals("/countries")) {
            JSONArray countries = new JSONArray();
            for (JSONObject country : mCountries)
                countries.put(new JSONObject().put("id", country.getInt("id")).put("name", country.getString("name")));
            return ok(countries);
        }
        Matcher m = ID_PATH.matcher(path);
        String kind = m.matches() ? m.group(1) : "", id = m.matches() ? m.group(2) : "";
        boolean redeem = m.matches() && m.group(3) != null;
        if (!r.post && kind.equals("pics/upload")) {
            byte[] upload = mUploads.get(id);
            return upload == null ? notFound() : new Answer(upload);
        }
        if (!r.post && kind.equals("places")) {
            JSONObject place = byId(mPlaces, id);
            return place == null ? notFound() : ok(publicPlace(place, 0, 0));
        }
        if (!r.post && (kind.equals("posts") || kind.equals("items") || kind.equals("countries"))) {
            JSONObject found = byId(kind.equals("posts") ? mPosts : kind.equals("items") ? mItems : mCountries, id);
            return found == null ? notFound() : ok(found);
        }

        // Everything below needs a login.
        JSONObject me = r.session == null ? null : byId(mAccounts, String.valueOf(mSessions.get(r.session)));
        if (me == null)
            return refuse(401, "Authentication Error", "Please log in again.");
        if (r.post && path.equals("/accounts/log/out")) {
            mSessions.remove(r.session);
            return ok(new JSONObject(), "Logged out", "See you soon.");
        }
        if (r.post && path.equals("/accounts/me/update"))
            return updateAccount(r, me);
        if (r.post && path.equals("/password/me/change"))
            return changePassword(r, me);
        if (!r.post && path.equals("/cards/me"))
            return ok(new JSONArray().put(card(me)));
        if (!r.post && path.equals("/activities/me")) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject activity : mActivities)
                if (activity.getInt("account") == me.getInt("id"))
                    mine.add(activity);
            Collections.reverse(mine);
            JSONArray list = new JSONArray();
            for (JSONObject activity : mine)
                list.put(new JSONObject().put("id", activity.getInt("id")).put("ref", activity.getString("ref"))
                        .put("created_on", activity.getString("created_on")).put("name", activity.getString("name")));
            return ok(list);
        }
        if (!r.post && path.equals("/companies/me"))
            return ok(mCompany);
        if (r.post && path.equals("/actions/scan"))
            return scan(r, me);
        if (r.post && path.equals("/devices/me/register")) {
            mDevices.put(r.param("guid"), new JSONObject().put("account", me.getInt("id"))
                    .put("token", r.param("token")).put("platform", r.param("platform"))
                    .put("maker", r.param("maker")).put("model", r.param("model")));
            return ok(new JSONObject());
        }
        if (r.post && path.equals("/devices/me/unregister")) {
            return mDevices.remove(r.param("guid")) == null ? notFound() : ok(new JSONObject());
        }
        if (!r.post && kind.equals("cards"))
            return id.equals(String.valueOf(me.getInt("id")))
                    ? ok(new JSONObject().put("collected_pts", me.getInt("collected_pts")).put("rewards", new JSONArray(mRewards)))
                    : notFound();
        if (!r.post && kind.equals("campaigns"))
            return id.equals("1") ? ok(new JSONObject().put("title", mCampaign.getString("title"))
                    .put("desc", mCampaign.getString("desc"))
                    .put("pics", new JSONArray().put(new JSONObject().put("src", picUrl())))) : notFound();
        JSONObject reward = kind.equals("rewards") ? byId(mRewards, id) : null;
        if (reward != null && !r.post && !redeem)
            return ok(reward);
        if (reward != null && r.post && redeem)
            return redeem(me, reward);
        return notFound();
    }

    private Answer register(Request r) throws JSONException {
        String email = r.param("email"), password = r.param("password");
        if (email.isEmpty() || password.isEmpty())
            return refuse(400, "Sign up", "Please fill in your email and password.");
        if (byEmail(email) != null)
            return refuse(400, "Sign up", "That email is already registered.");
        JSONObject account = new JSONObject().put("id", mAccounts.size() + 1).put("email", email)
                .put("password", password).put("first_name", r.param("first_name"))
                .put("last_name", r.param("last_name")).put("gender", r.param("gender"))
                .put("dob", r.param("dob")).put("mobile", r.param("mobile")).put("address", "")
                .put("city", "").put("postcode", "").put("state", 0).put("country", 0)
                .put("collected_pts", 0).put("pic", picUrl());
        mAccounts.add(account);
        return ok(publicAccount(account), "Sign up", "Welcome to FairyBeauty!");
    }

    private Answer login(Request r, Headers headers) throws JSONException {
        JSONObject account = byEmail(r.param("email"));
        if (account == null)
            return refuse(400, "Login failed", "No account uses that email.");
        if (!account.getString("password").equals(r.param("password")))
            return refuse(400, "Login failed", "Wrong password.");
        return startSession(account, headers);
    }

    private Answer facebookConnect(Request r, Headers headers) throws JSONException {
        String email = mFacebookTokens.get(r.param("token"));
        if (email == null)
            return refuse(400, "Facebook login failed", "Facebook did not accept that token.");
        return startSession(byEmail(email), headers);
    }

    private Answer startSession(JSONObject account, Headers headers) throws JSONException {
        String session = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(session, account.getInt("id"));
        headers.add("Set-Cookie", "PHPSESSID=" + session + "; Path=/");
        return ok(publicAccount(account));
    }

    private Answer resetPassword(Request r) throws JSONException {
        String email = r.param("email");
        if (byEmail(email) == null)
            return refuse(400, "Reset password", "No account uses that email.");
        return ok(new JSONObject(), "Reset password",
                "We have sent an email to " + email + " with a link to set a new password.");
    }

    private Answer updateAccount(Request r, JSONObject me) throws JSONException {
        String email = r.param("email");
        JSONObject other = byEmail(email);
        if (email.isEmpty() || (other != null && other != me))
            return refuse(400, "Profile", "That email can't be used.");
        for (String key : new String[]{"first_name", "last_name", "gender", "dob", "mobile", "email",
                "address", "city", "postcode"})
            me.put(key, r.param(key));
        me.put("state", r.intParam("state"));
        me.put("country", r.intParam("country"));
        byte[] picture = r.files.get("picture");
        if (picture != null) {
            String name = me.getInt("id") + "-" + (mUploads.size() + 1) + ".jpg";
            mUploads.put(name, picture);
            me.put("pic", mBase + "/pics/upload/" + name);
        }
        return ok(publicAccount(me), "Profile", "Your profile has been saved.");
    }

    private Answer changePassword(Request r, JSONObject me) throws JSONException {
        String password = r.param("new_password");
        if (!me.getString("password").equals(r.param("current_password")))
            return refuse(400, "Change password", "The current password is wrong.");
        if (password.isEmpty() || !password.equals(r.param("retype_new_password")))
            return refuse(400, "Change password", "The new passwords are empty or don't match.");
        me.put("password", password);
        return ok(new JSONObject(), "Change password", "Your password has been changed.");
    }

    private Answer places(Request r) throws JSONException {
        final double lat = r.doubleParam("lat"), lng = r.doubleParam("lng");
        String q = r.param("q").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : mPlaces) {
            if (place.getString("name").toLowerCase(Locale.ROOT).contains(q)
                    || place.getString("address").toLowerCase(Locale.ROOT).contains(q))
                found.add(publicPlace(place, lat, lng));
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble("dist"), b.optDouble("dist"));
            }
        });
        return ok(page(found, r.intParam("pg")));
    }

    private Answer scan(Request r, JSONObject me) throws JSONException {
        JSONObject shop = null;
        for (JSONObject place : mPlaces)
            if (place.getString("code").equals(r.param("code")))
                shop = place;
        if (shop == null)
            return refuse(400, "Scan", "This code does not belong to any of our shops.");
        me.put("collected_pts", me.getInt("collected_pts") + 1);
        recordActivity(me, "V", shop.getString("name"), now());
        return ok(card(me), "Stamp collected", "You got a stamp at " + shop.getString("name") + ".");
    }

    private Answer redeem(JSONObject me, JSONObject reward) throws JSONException {
        int required = reward.getInt("required_pts"), collected = me.getInt("collected_pts");
        if (collected < required)
            return refuse(400, "Redeem", "You need " + required + " stamps for " + reward.getString("name")
                    + " but have " + collected + ".");
        me.put("collected_pts", collected - required);
        recordActivity(me, "R", reward.getString("name"), now());
        return ok(card(me), "Redeem", reward.getString("name") + " is on its way to your address.");
    }

    // ---- data ----

    private JSONObject card(JSONObject me) throws JSONException {
        return new JSONObject().put("id", me.getInt("id")).put("ref", String.format(Locale.ROOT, "FB%06d", me.getInt("id")))
                .put("pic", picUrl()).put("expired_on", mCampaign.getString("expired_on"))
                .put("collected_pts", me.getInt("collected_pts")).put("required_pts", mCampaign.getInt("required_pts"))
                .put("campaign", new JSONObject().put("id", 1)).put("rewards", new JSONArray(mRewards));
    }

    private JSONObject publicAccount(JSONObject a) throws JSONException {
        JSONObject country = byId(mCountries, String.valueOf(a.getInt("country")));
        JSONObject state = null;
        if (country != null)
            state = byId(list(country.getJSONArray("states")), String.valueOf(a.getInt("state")));
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "first_name", "last_name", "email", "mobile", "gender", "dob", "pic",
                "address", "city", "postcode"})
            out.put(key, a.get(key));
        out.put("state", new JSONObject().put("id", state == null ? 0 : state.getInt("id"))
                .put("name", state == null ? "" : state.getString("name")));
        out.put("country", new JSONObject().put("id", country == null ? 0 : country.getInt("id"))
                .put("name", country == null ? "" : country.getString("name")));
        return out;
    }

    private JSONObject publicPlace(JSONObject place, double lat, double lng) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "name", "address", "tel", "map", "lat", "lng"})
            out.put(key, place.get(key));
        return out.put("dist", distanceKm(lat, lng, place.getDouble("lat"), place.getDouble("lng")));
    }

    /** Great-circle distance on a 6371 km sphere. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private void recordActivity(JSONObject account, String prefix, String name, String createdOn) throws JSONException {
        int id = mActivities.size() + 1;
        mActivities.add(new JSONObject().put("id", id).put("account", account.getInt("id"))
                .put("ref", String.format(Locale.ROOT, "%s%05d", prefix, id)).put("name", name).put("created_on", createdOn));
    }

    /** PAGE_SIZE a page, page 1 first; an empty array past the end. */
    private JSONArray page(List<JSONObject> list, int pg) throws JSONException {
        JSONArray out = new JSONArray();
        int from = (Math.max(pg, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, list.size()); i++)
            out.put(list.get(i));
        return out;
    }

    private JSONObject byEmail(String email) {
        for (JSONObject account : mAccounts)
            if (account.optString("email").equalsIgnoreCase(email))
                return account;
        return null;
    }

    private static JSONObject byId(List<JSONObject> list, String id) throws JSONException {
        for (JSONObject o : list)
            if (String.valueOf(o.getInt("id")).equals(id))
                return o;
        return null;
    }

    /** Gives each object the id of its place in the list, from 1. */
    private static List<JSONObject> numbered(JSONArray array) throws JSONException {
        List<JSONObject> list = list(array);
        for (int i = 0; i < list.size(); i++)
            list.get(i).put("id", i + 1);
        return list;
    }

    /** Points each object's picture key at the placeholder picture. */
    private List<JSONObject> pictured(List<JSONObject> list, String key) throws JSONException {
        for (JSONObject o : list)
            o.put(key, picUrl());
        return list;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); )
            keys.add(it.next());
        return keys;
    }

    private String picUrl() {
        return mBase + "/pics/placeholder.png";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static Answer ok(Object response) throws JSONException {
        return ok(response, "", "");
    }

    private static Answer ok(Object response, String subject, String body) throws JSONException {
        return new Answer(200, envelope(200, subject, body).put("response", response));
    }

    private static Answer notFound() throws JSONException {
        return refuse(404, "Not found", "That item does not exist.");
    }

    private static Answer refuse(int status, String subject, String body) {
        try {
            return new Answer(status, envelope(status, subject, body).put("response", JSONObject.NULL));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject envelope(int status, String subject, String body) throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put("status", status)
                .put("message", new JSONObject().put("subject", subject).put("body", body)));
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static final class Answer {
        final int status;
        final JSONObject json;
        final byte[] bytes;

        Answer(int status, JSONObject json) {
            this.status = status;
            this.json = json;
            this.bytes = null;
        }

        Answer(byte[] bytes) {
            this.status = 200;
            this.json = null;
            this.bytes = bytes;
        }
    }

    /** The path, the params of the query and of a url-encoded or multipart body, and the session. */
    private static final class Request {
        final String path;
        final boolean post;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String session;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            post = exchange.getRequestMethod().equalsIgnoreCase("POST");
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data"))
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            else
                parseForm(new String(body, StandardCharsets.UTF_8));
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies != null)
                for (String header : cookies)
                    for (String cookie : header.split(";"))
                        if (cookie.trim().startsWith("PHPSESSID="))
                            session = cookie.trim().substring("PHPSESSID=".length());
        }

        String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        int intParam(String key) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double doubleParam(String key) {
            try {
                return Double.parseDouble(param(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty())
                return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0)
                    continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n"))
                    value = value.substring(0, value.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find())
                    continue;
                if (head.contains("filename="))
                    files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                else
                    params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
