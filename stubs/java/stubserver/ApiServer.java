// Stand-in for the app's API servers (the listing search, the ads API, the favorites, sign-in and claim
// services, news and weather), which can't be had here. One small HTTP server on 127.0.0.1 and a free
// port; every answer is worked out from stubs/data/directory.json and the request. Sign-in accepts only
// the users of that file. Favorites, redemptions and claims are kept in memory while it runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ApiServer {
    private static final Path DATA = Paths.get("stubs", "data");
    private static final String RUNNING = "stubserver.base";
    private static String base;
    private static JSONObject data;
    private static JSONObject home;
    /** userid -> favorites (business id -> datestamp), filled from the data file on first use. */
    private static final Map<Integer, Map<Integer, Long>> favorites = new HashMap<Integer, Map<Integer, Long>>();
    /** userid -> ids of the deals that user redeemed. */
    private static final Map<Integer, Set<Integer>> redeemed = new HashMap<Integer, Set<Integer>>();

    private ApiServer() {
    }

    /** Starts the server once per JVM and returns its base URL, e.g. "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        String running = System.getProperty(RUNNING);
        if (running != null) {
            return running;
        }
        try {
            data = new JSONObject(new String(Files.readAllBytes(DATA.resolve("directory.json")), StandardCharsets.UTF_8));
            home = data.getJSONObject("home");
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ApiServer::handle);
            server.start(); // no executor: one thread answers every request in turn
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub API server did not start", e);
        }
        System.setProperty(RUNNING, base);
        return base;
    }

    public static void main(String[] args) {
        System.out.println(start());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            System.out.println("[stub api] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            Object reply;
            if (path.endsWith("/api/ads/index.php")) {
                reply = ads(params);
            } else if (path.endsWith("/callback")) {
                reply = listings(params);
            } else if (path.endsWith("/ywusers/favorites.php")) {
                reply = favorites(params);
            } else if (path.endsWith("/ywusers/login.php")) {
                reply = login(params);
            } else if (path.endsWith("/ywusers/claim.php")) {
                reply = claim(params);
            } else if (path.endsWith("/api/news/index.php")) {
                reply = news(params);
            } else if (path.endsWith("/api/weather/index.php")) {
                reply = weather(params);
            } else {
                reply = null;
            }
            Path image = path.startsWith("/images/") ? DATA.resolve("images").resolve(path.substring(path.lastIndexOf('/') + 1)) : null;
            if (reply != null) {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if (image != null && Files.isRegularFile(image)) {
                body = Files.readAllBytes(image);
                type = "image/png";
            } else {
                code = 404;
                body = new JSONObject().put("status", 0).put("message", "not found: " + path).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = ("{\"status\":0,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- listing search

    /**
     * {SearchServerURL}/callback?...&go=WHAT&p=PAGE&k=lat:E6;lon:E6;rad:MILES with the page size in
     * f=psN. go=findnearbybusinesses answers every listing within rad of lat/lon; any other go is a
     * keyword matched against the name, headings and keywords. Sorted by distance when the request
     * has a location, else by name.
     */
    private static JSONObject listings(Map<String, String> params) throws JSONException {
        Map<String, String> k = new HashMap<String, String>();
        for (String part : param(params, "k", "").split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                k.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
            }
        }
        String go = param(params, "go", "");
        boolean nearby = go.equalsIgnoreCase("findnearbybusinesses");
        boolean located = k.containsKey("lat") && k.containsKey("lon");
        double lat = located ? Long.parseLong(k.get("lat")) / 1e6 : Double.NaN;
        double lng = located ? Long.parseLong(k.get("lon")) / 1e6 : Double.NaN;
        double radius = k.containsKey("rad") ? Double.parseDouble(k.get("rad")) : -1;

        List<JSONObject> found = new ArrayList<JSONObject>();
        final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
        JSONArray businesses = data.getJSONArray("businesses");
        for (int i = 0; i < businesses.length(); i++) {
            JSONObject b = businesses.getJSONObject(i);
            double d = located ? miles(lat, lng, b.getDouble("lat"), b.getDouble("lng")) : -1;
            if ((nearby || matches(b, go, "")) && (radius <= 0 || d <= radius)) {
                found.add(b);
                distance.put(b, d);
            }
        }
        found.sort(located ? Comparator.comparing(distance::get) : Comparator.comparing(b -> b.optString("name")));

        String size = param(params, "f", "");
        int pageSize = size.startsWith("ps") ? Integer.parseInt(size.substring(2)) : Integer.parseInt(param(params, "n", "20"));
        JSONArray page = new JSONArray();
        for (JSONObject b : page(found, Integer.parseInt(param(params, "p", "0")), pageSize)) {
            page.put(listing(b, distance.get(b)));
        }
        JSONArray banners = new JSONArray();
        JSONArray feed = data.getJSONArray("banners");
        for (int i = 0; i < feed.length(); i++) {
            JSONObject banner = feed.getJSONObject(i);
            JSONObject out = new JSONObject().put("id", banner.getInt("id")).put("name", banner.getString("name"))
                    .put("ban", banner.getString("image")).put("w", banner.getInt("w")).put("h", banner.getInt("h"));
            if (banner.has("link")) {
                out.put("link", banner.getString("link"));
            }
            if (banner.has("business")) {
                out.put("listingid", String.valueOf(banner.getInt("business")));
            }
            banners.put(out);
        }
        return new JSONObject().put("lct", found.size()).put("by", data.getString("provider")).put("pubid", data.getInt("pubid"))
                .put("U_After_Logo", banners).put("l", page);
    }

    /** One listing as the parsers read it, with its menu link when it has one: "el" holds the address, phone, e-mail, web site, keywords and description, then a closing entry. */
    private static JSONObject listing(JSONObject b, double distance) throws JSONException {
        JSONObject l = new JSONObject().put("n", b.getString("name")).put("h", b.getString("heading"))
                .put("ha", b.getJSONArray("headings")).put("id", b.getInt("id")).put("listingid", String.valueOf(b.getInt("id")))
                .put("verified", b.getBoolean("verified") ? "1" : "0").put("noreviews", b.getInt("reviews"))
                .put("s", 0).put("logo", b.getString("logo")).put("slogan", b.getString("slogan")).put("menu", b.optString("menu", null));
        if (distance >= 0) {
            l.put("d", String.format(Locale.US, "%.2f", distance));
        }
        JSONArray coupons = new JSONArray();
        for (JSONObject ad : adsOf(b.getInt("id"), 2)) {
            coupons.put(ad.getString("image"));
        }
        if (coupons.length() > 0) {
            l.put("cpns", coupons);
        }
        JSONArray el = new JSONArray()
                .put(new JSONObject().put("d", 3).put("t", b.getString("street")).put("c", cityStateZip(b))
                        .put("g", b.getDouble("lat") + "," + b.getDouble("lng")))
                .put(new JSONObject().put("d", 8).put("t", b.getString("phone")))
                .put(new JSONObject().put("d", 15).put("t", b.getString("email")))
                .put(new JSONObject().put("d", 16).put("t", b.getString("web")));
        JSONArray keywords = b.getJSONArray("keywords");
        for (int i = 0; i < keywords.length(); i++) {
            el.put(new JSONObject().put("d", 30).put("t", keywords.getString(i)));
        }
        el.put(new JSONObject().put("d", 153).put("t", b.getString("description")));
        el.put(new JSONObject().put("d", 0)); // closes the last element; the parsers never read it
        return l.put("el", el);
    }

    // ---------------------------------------------------------------- ads API

    /**
     * action=get lists the ads of the types in adtypeid ("2" or "3;4;13;15"), or the one adid, that
     * match search, lie within radius of lat/lng, sorted by distance or alpha (else in data order),
     * paged by p and n (or numads). A POST with names=A;B answers each name's deals, in the same
     * order. A user's redeemed deals are left out. action=log|click are recorded, action=redeem
     * redeems a deal once per user.
     */
    private static JSONObject ads(Map<String, String> params) throws JSONException, UnsupportedEncodingException {
        String action = param(params, "action", "get");
        int userid = Integer.parseInt(param(params, "userid", "0"));
        if (action.equals("log") || action.equals("click")) {
            return new JSONObject().put("status", 1);
        }
        if (action.equals("redeem")) {
            return redeem(Integer.parseInt(param(params, "adid", "0")), userid);
        }
        boolean located = params.containsKey("lat") && params.containsKey("lng");
        double lat = located ? Double.parseDouble(param(params, "lat", "")) : Double.NaN;
        double lng = located ? Double.parseDouble(param(params, "lng", "")) : Double.NaN;
        Set<Integer> skip = redeemed.containsKey(userid) ? redeemed.get(userid) : new HashSet<Integer>();

        if (params.containsKey("names")) {
            JSONArray result = new JSONArray();
            for (String rawName : params.get("names").split(";")) {
                String name = URLDecoder.decode(rawName, "UTF-8");
                JSONArray deals = new JSONArray();
                JSONArray businesses = data.getJSONArray("businesses");
                for (int i = 0; i < businesses.length(); i++) {
                    JSONObject b = businesses.getJSONObject(i);
                    if (b.getString("name").equalsIgnoreCase(name.trim())) {
                        for (JSONObject ad : adsOf(b.getInt("id"), 2)) {
                            if (!skip.contains(ad.getInt("adid"))) {
                                deals.put(coupon(ad, b, located ? miles(lat, lng, b.getDouble("lat"), b.getDouble("lng")) : -1));
                            }
                        }
                    }
                }
                result.put(deals);
            }
            return new JSONObject().put("status", "success").put("result", result);
        }

        Set<String> types = new HashSet<String>(Arrays.asList(param(params, "adtypeid", "").split(";")));
        String adid = param(params, "adid", "");
        String search = param(params, "search", "").trim();
        double radius = Double.parseDouble(param(params, "radius", "-1"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
        JSONArray ads = data.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            JSONObject b = business(ad.getInt("business"));
            double d = located ? miles(lat, lng, b.getDouble("lat"), b.getDouble("lng")) : -1;
            boolean wanted = adid.isEmpty() ? types.contains(String.valueOf(ad.getInt("adtypeid"))) && !skip.contains(ad.getInt("adid"))
                    : adid.equals(String.valueOf(ad.getInt("adid")));
            if (wanted && matches(b, search, ad.getString("headline") + " " + ad.getString("copytext")) && (radius <= 0 || d <= radius)) {
                found.add(ad);
                distance.put(ad, d);
            }
        }
        String sort = param(params, "sort", "");
        if (sort.equals("distance") && located) {
            found.sort(Comparator.comparing(distance::get));
        } else if (sort.equals("alpha")) {
            found.sort(Comparator.comparing(ad -> business(ad.optInt("business")).optString("name").toLowerCase(Locale.US)));
        }
        int n = Integer.parseInt(param(params, "n", param(params, "numads", "100000")));
        JSONArray page = new JSONArray();
        for (JSONObject ad : page(found, Integer.parseInt(param(params, "p", "0")), n)) {
            page.put(ad(ad, business(ad.getInt("business")), distance.get(ad)));
        }
        return new JSONObject().put("numads", found.size()).put("ads", page);
    }

    /** An ad as the deal and banner parsers read it; the image is an absolute URL on this server. */
    private static JSONObject ad(JSONObject ad, JSONObject b, double distance) throws JSONException {
        JSONObject out = new JSONObject().put("adid", ad.getInt("adid")).put("adtypeid", ad.getInt("adtypeid"))
                .put("adtype", ad.getString("adtype")).put("id", b.getInt("id")).put("bookid", data.getInt("bookid"))
                .put("name", b.getString("name")).put("heading", b.getString("heading")).put("phone", b.getString("phone"))
                .put("headline", ad.getString("headline")).put("copytext", ad.getString("copytext"))
                .put("startdate", ad.getString("startdate")).put("enddate", ad.getString("enddate"))
                .put("hasqr", ad.getInt("hasqr")).put("sponsored", ad.getInt("sponsored")).put("level", ad.getInt("level"))
                .put("loginrequired", ad.getInt("loginrequired")).put("width", ad.getInt("width")).put("height", ad.getInt("height"))
                .put("searchcities", b.getString("city") + " " + b.getString("state")).put("lastmodified", ad.getString("lastmodified"))
                .put("address", b.getString("street")).put("city", b.getString("city")).put("state", b.getString("state"))
                .put("lat", b.getDouble("lat")).put("lng", b.getDouble("lng"))
                .put("imagehref", base + "/images/" + ad.getString("image")).put("action", ad.getString("action"))
                .put("url", ad.optString("url"));
        if (distance >= 0) {
            out.put("distance", Math.round(distance * 100) / 100.0);
        }
        return out;
    }

    /** A deal as the around-me deal lookup (names=...) reads it. */
    private static JSONObject coupon(JSONObject ad, JSONObject b, double distance) throws JSONException {
        JSONObject out = new JSONObject().put("dealid", ad.getInt("adid")).put("dealtypeid", ad.getInt("adtypeid"))
                .put("dealtype", base + "/images/" + ad.getString("image")).put("name", b.getString("name"))
                .put("heading", b.getString("heading")).put("phone", b.getString("phone"))
                .put("headline", ad.getString("headline")).put("copytext", ad.getString("copytext"))
                .put("startdate", ad.getString("startdate")).put("expirationdate", ad.getString("enddate"))
                .put("hasqr", ad.getInt("hasqr")).put("sponsored", ad.getInt("sponsored")).put("level", ad.getInt("level"))
                .put("loginrequired", ad.getInt("loginrequired")).put("searchcities", b.getString("city") + " " + b.getString("state"))
                .put("lastmodified", ad.getString("lastmodified")).put("address", b.getString("street"))
                .put("city", b.getString("city")).put("state", b.getString("state"))
                .put("lat", String.valueOf(b.getDouble("lat"))).put("lng", String.valueOf(b.getDouble("lng")));
        if (distance >= 0) {
            out.put("distance", Math.round(distance * 100) / 100.0);
        }
        return out;
    }

    private static JSONObject redeem(int adid, int userid) throws JSONException {
        JSONObject deal = null;
        for (JSONObject ad : adsOf(-1, 2)) {
            if (ad.getInt("adid") == adid) {
                deal = ad;
            }
        }
        if (deal == null) {
            return new JSONObject().put("status", 0).put("message", "This deal is no longer available.");
        }
        if (deal.getInt("loginrequired") > 0 && userid <= 0) {
            return new JSONObject().put("status", 0).put("message", "Please log in to redeem this deal.");
        }
        if (!redeemed.containsKey(userid)) {
            redeemed.put(userid, new HashSet<Integer>());
        }
        if (userid > 0 && !redeemed.get(userid).add(adid)) {
            return new JSONObject().put("status", 0).put("message", "You have already redeemed this deal.");
        }
        return new JSONObject().put("status", 1).put("message", "Deal redeemed: " + deal.getString("headline"));
    }

    // ---------------------------------------------------------------- users

    /** action=get lists the user's favorites, each with its listing-search URL (URL-encoded) in "profile"; action=delete removes one. */
    private static JSONObject favorites(Map<String, String> params) throws JSONException, UnsupportedEncodingException {
        JSONObject user = user(Integer.parseInt(param(params, "userid", "0")));
        if (user == null) {
            return new JSONObject().put("status", 0).put("errors", new JSONArray().put("Unknown user")).put("favorites", new JSONArray());
        }
        int userid = user.getInt("userid");
        if (!favorites.containsKey(userid)) {
            Map<Integer, Long> saved = new LinkedHashMap<Integer, Long>();
            JSONArray seed = user.getJSONArray("favorites");
            for (int i = 0; i < seed.length(); i++) {
                saved.put(seed.getJSONObject(i).getInt("business"), seed.getJSONObject(i).getLong("datestamp"));
            }
            favorites.put(userid, saved);
        }
        Map<Integer, Long> saved = favorites.get(userid);
        if (param(params, "action", "get").equals("delete")) {
            String id = param(params, "favoriteid", "");
            boolean deleted = id.matches("\\d+") && saved.remove(Integer.parseInt(id)) != null;
            return new JSONObject().put("status", deleted ? 1 : 0)
                    .put("errors", deleted ? new JSONArray() : new JSONArray().put("Favorite not found"));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> favorite : saved.entrySet()) {
            JSONObject b = business(favorite.getKey());
            String profile = String.format(Locale.US, "%s/search/callback?f=ps20&s=-20&go=%s&p=0&k=lat:%d;lon:%d",
                    base, URLEncoder.encode(b.getString("name"), "UTF-8").replace("+", "%20"),
                    Math.round(home.getDouble("lat") * 1e6), Math.round(home.getDouble("lng") * 1e6));
            list.put(new JSONObject().put("favoriteid", String.valueOf(favorite.getKey())).put("name", b.getString("name"))
                    .put("address", b.getString("street") + "|" + cityStateZip(b)).put("phone", b.getString("phone"))
                    .put("profile", URLEncoder.encode(profile, "UTF-8")).put("datestamp", String.valueOf(favorite.getValue())));
        }
        return new JSONObject().put("status", 1).put("favorites", list);
    }

    private static JSONObject login(Map<String, String> params) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equalsIgnoreCase(param(params, "username", "").trim())
                    && u.getString("password").equals(param(params, "password", ""))) {
                return new JSONObject().put("status", 1).put("userid", u.getInt("userid")).put("businessid", u.getInt("businessid"))
                        .put("username", u.getString("username")).put("email", u.getString("email"));
            }
        }
        return new JSONObject().put("status", 0).put("message", "Invalid username or password");
    }

    private static JSONObject claim(Map<String, String> params) throws JSONException {
        String name = param(params, "name", "").trim();
        if (name.isEmpty() || param(params, "phone", "").trim().isEmpty()) {
            return new JSONObject().put("status", 0).put("message", "Please enter the business name and a phone number.");
        }
        return new JSONObject().put("status", 1).put("message", "Thank you! Your claim for " + name + " has been received.");
    }

    // ---------------------------------------------------------------- news and weather

    /** The news, newest first ("pubdate" is yyyy-MM-dd HH:mm:ss), at most n. */
    private static JSONObject news(Map<String, String> params) throws JSONException {
        List<JSONObject> items = list(data.getJSONArray("news"));
        items.sort(Comparator.comparing((JSONObject item) -> item.optString("pubdate")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject item : page(items, 0, Integer.parseInt(param(params, "n", "100")))) {
            out.put(new JSONObject(item.toString()).put("image", base + "/images/" + item.getString("image")));
        }
        return new JSONObject().put("status", 1).put("news", out);
    }

    /** The weather of the station nearest to lat/lng (the first one without them). */
    private static JSONObject weather(Map<String, String> params) throws JSONException {
        JSONObject nearest = data.getJSONArray("weather").getJSONObject(0);
        if (params.containsKey("lat") && params.containsKey("lng")) {
            double lat = Double.parseDouble(param(params, "lat", "")), lng = Double.parseDouble(param(params, "lng", ""));
            for (JSONObject station : list(data.getJSONArray("weather"))) {
                if (miles(lat, lng, station.getDouble("lat"), station.getDouble("lng"))
                        < miles(lat, lng, nearest.getDouble("lat"), nearest.getDouble("lng"))) {
                    nearest = station;
                }
            }
        }
        return new JSONObject().put("status", 1).put("city", nearest.getString("city")).put("temp", nearest.getInt("temp"))
                .put("unit", nearest.getString("unit")).put("code", nearest.getInt("code"))
                .put("icon", base + "/images/" + nearest.getString("icon"));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject business(int id) {
        for (JSONObject b : list(data.optJSONArray("businesses"))) {
            if (b.optInt("id") == id) {
                return b;
            }
        }
        throw new IllegalArgumentException("no business " + id);
    }

    private static JSONObject user(int userid) {
        for (JSONObject u : list(data.optJSONArray("users"))) {
            if (u.optInt("userid") == userid) {
                return u;
            }
        }
        return null;
    }

    /** The ads of one type, of one business (or of all for -1). */
    private static List<JSONObject> adsOf(int business, int type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject ad : list(data.optJSONArray("ads"))) {
            if ((business < 0 || ad.optInt("business") == business) && ad.optInt("adtypeid") == type) {
                out.add(ad);
            }
        }
        return out;
    }

    /** True for an empty keyword, or one found in the name, headings, keywords or the extra text. */
    private static boolean matches(JSONObject b, String keyword, String extra) throws JSONException {
        if (keyword.trim().isEmpty()) {
            return true;
        }
        String text = (b.optString("name") + " " + b.optString("heading") + " " + b.optJSONArray("headings").join(" ") + " "
                + b.optJSONArray("keywords").join(" ") + " " + extra).toLowerCase(Locale.US);
        return text.contains(keyword.trim().toLowerCase(Locale.US));
    }

    private static String cityStateZip(JSONObject b) throws JSONException {
        return b.getString("city") + ", " + b.getString("state") + " " + b.getString("zip");
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, page) * Math.max(1, size));
        return all.subList(from, Math.min(all.size(), from + Math.max(1, size)));
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    /** Query or form parameters, values still URL-encoded (names=A;B is split before decoding). */
    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private static String param(Map<String, String> params, String name, String fallback) {
        try {
            return params.containsKey(name) ? URLDecoder.decode(params.get(name), "UTF-8") : fallback;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
