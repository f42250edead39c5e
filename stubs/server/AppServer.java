/*
 * Answers HTTP on loopback. endpoints() registers one handler per path name, and serve() does the
 * shared work for each. It splits the rest of the path into args, decodes the query into a map,
 * parses a non-empty body as JSON and writes the reply as JSON. An IllegalArgumentException or
 * IOException becomes status 400 with is_ok false and the message. Catalogue answers come from the
 * data file. applog keeps each entry with a bundleid in appLogs, tagged with the sender's adid.
 * start must come before endpoint, port or stop, because it creates http.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the app's backend, which cannot be had. An HTTP server on loopback that answers
 * the paths the app calls (ApiConfig's URLs) from its own data file (server/data.json: a
 * catalogue of apps, a list of images and trips) and from what it was sent. Each endpoint is one small
 * Endpoint registered under the first segment of its path in endpoints().
 *
 * By hand: mvn -q compile exec:java -Dexec.mainClass=server.AppServer -Dexec.args="8888"
 */
public class AppServer {

    /** One endpoint: computes the JSON reply to a request. */
    public interface Endpoint {
        Object handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        /** Path segments after the endpoint name, e.g. "abc" for /7dayswindow/abc. */
        public final List<String> args;
        public final Map<String, String> query;
        /** The JSON body of a POST, or null. */
        public final JsonNode body;

        Request(String method, List<String> args, Map<String, String> query, JsonNode body) {
            this.method = method;
            this.args = args;
            this.query = query;
            this.body = body;
        }
    }

    public final ObjectMapper mapper = new ObjectMapper();
    /** The data file's content: "apps", "images" and "trips". */
    public final JsonNode data;
    /** Every app log received through applog, with the sender's adid added to each entry. */
    public final List<JsonNode> appLogs = Collections.synchronizedList(new ArrayList<JsonNode>());
    private HttpServer http;
    /** The data file's folder; its images/ holds the pictures the image endpoint lists. */
    public final File dir;

    public AppServer(File dataFile) throws IOException {
        data = mapper.readTree(dataFile);
        dir = dataFile.getAbsoluteFile().getParentFile();
    }

    private void endpoints() {
        endpoint("sugg", request -> searchReply(request.query.get("q"), false));
        endpoint("search", request -> searchReply(request.query.get("q"), true));
        ImageEndpoint.register(this, http);
        RecommendEndpoint.register(this, http);
        WeekWindowEndpoint.register(this);
        endpoint("applog", request -> {
            JsonNode logs = request.body == null ? null : request.body.get("applogs");
            String adid = request.body == null ? "" : request.body.path("adid").getTextValue();
            if (logs == null || !logs.isArray() || adid == null || adid.isEmpty()) {
                throw new IllegalArgumentException("applogs and adid are required");
            }
            int stored = 0;
            for (JsonNode log : logs) {
                if (log.path("bundleid").getTextValue() != null) {
                    ((ObjectNode) log).put("adid", adid);
                    appLogs.add(log);
                    stored++;
                }
            }
            ObjectNode reply = reply(true);
            reply.put("stored", stored);
            return reply;
        });
        endpoint("appstate", request -> {
            // event: the catalogue's entry for each app named in the events, once, in order sent
            if (request.body == null || !request.args.equals(Collections.singletonList("event"))) {
                throw new IllegalArgumentException("POST appstate/event with events");
            }
            List<String> sent = new ArrayList<String>();
            for (JsonNode event : request.body.path("events")) {
                sent.add(event.path("bundleid").getTextValue());
                for (JsonNode app : event.path("apps")) {
                    sent.add(app.path("bundleid").getTextValue());
                }
            }
            ObjectNode reply = reply(true);
            ArrayNode result = reply.putArray("result");
            for (JsonNode app : data.path("apps")) {
                String pkg = app.path("bundleid").getTextValue();
                if (sent.contains(pkg)) {
                    ObjectNode info = result.addObject();
                    info.put("bundleid", pkg);
                    info.put("category", app.path("category").getTextValue());
                    info.put("maxinstalls", app.path("installs").getLongValue());
                    ArrayNode keywords = info.putArray("keywords");
                    for (String word : (app.path("appname").getTextValue() + " " + app.path("category").getTextValue()).split("\\W+")) {
                        keywords.add(word.toLowerCase());
                    }
                }
            }
            return reply;
        });
        endpoint("category", request -> {
            // all: the catalogue's category names, sorted; else the category of each package sent
            // (bundleid in the query, or apps in the body) that the catalogue knows
            ObjectNode reply = reply(true);
            ArrayNode result = reply.putArray("result");
            if (request.args.equals(Collections.singletonList("all"))) {
                for (String name : new TreeSet<String>(data.path("apps").findValuesAsText("category"))) {
                    result.add(name);
                }
                return reply;
            }
            List<String> sent = new ArrayList<String>();
            sent.add(request.query.get("bundleid"));
            for (JsonNode app : request.body == null ? mapper.createArrayNode() : request.body.path("apps")) {
                sent.add(app.path("bundleid").getTextValue());
            }
            for (JsonNode app : data.path("apps")) {
                if (sent.contains(app.path("bundleid").getTextValue())) {
                    ObjectNode info = result.addObject();
                    info.put("bundleid", app.path("bundleid").getTextValue());
                    info.put("category", app.path("category").getTextValue());
                }
            }
            return reply;
        });
        endpoint("trip", request -> {
            // the trip with the id asked for, else the latest; {} when there is none. A point is
            // significant when the user stayed there at least 10 minutes.
            JsonNode trip = null;
            for (JsonNode t : data.path("trips")) {
                String id = request.query.get("id");
                if (id == null ? trip == null || t.path("id").getIntValue() > trip.path("id").getIntValue()
                        : t.path("id").getIntValue() == Integer.parseInt(id)) {
                    trip = t;
                }
            }
            if (trip == null) {
                return mapper.createObjectNode();
            }
            ObjectNode reply = mapper.createObjectNode();
            reply.put("id", trip.path("id").getIntValue());
            ArrayNode points = reply.putArray("points");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (JsonNode p : trip.path("points")) {
                ObjectNode point = points.addObject();
                point.putAll((ObjectNode) p);
                try {
                    long stay = format.parse(p.path("left_time").getTextValue()).getTime()
                            - format.parse(p.path("arrived_time").getTextValue()).getTime();
                    point.put("is_significant", stay >= 10 * 60 * 1000);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return reply;
        });
    }

    /**
     * sugg and search: the catalogue's apps whose name contains q, ignoring case (search also takes
     * those whose category does), the match marked with em; sugg adds each category containing q
     * as a suggested term.
     */
    private ObjectNode searchReply(String q, boolean byCategory) {
        if (q == null || q.trim().isEmpty()) {
            throw new IllegalArgumentException("q is required");
        }
        String needle = q.trim().toLowerCase(Locale.ROOT);
        ObjectNode reply = mapper.createObjectNode();
        reply.put("success", true);
        ArrayNode items = reply.putArray("items");
        Set<String> categories = new LinkedHashSet<String>();
        for (JsonNode app : data.path("apps")) {
            String name = app.path("appname").getTextValue();
            String category = app.path("category").getTextValue();
            boolean inCategory = category.toLowerCase(Locale.ROOT).contains(needle);
            if (inCategory) {
                categories.add(category);
            }
            if (name.toLowerCase(Locale.ROOT).contains(needle) || (byCategory && inCategory)) {
                ObjectNode item = items.addObject();
                item.put("type", "app");
                item.put("name", mark(name, needle));
                item.put("description", mark(category, needle));
                item.put("data", app.path("bundleid").getTextValue());
            }
        }
        for (String category : byCategory ? Collections.<String>emptySet() : categories) {
            ObjectNode item = items.addObject();
            item.put("type", "category");
            item.put("name", category);
        }
        return reply;
    }

    private static String mark(String text, String needle) {
        int at = text.toLowerCase(Locale.ROOT).indexOf(needle);
        if (at < 0) {
            return text;
        }
        int end = at + needle.length();
        return text.substring(0, at) + "<em>" + text.substring(at, end) + "</em>" + text.substring(end);
    }

    public ObjectNode reply(boolean ok) {
        ObjectNode reply = mapper.createObjectNode();
        reply.put("is_ok", ok);
        return reply;
    }

    /** Starts on loopback; port 0 takes a free port. */
    public AppServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        endpoints();
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void endpoint(String name, Endpoint endpoint) {
        http.createContext("/" + name, exchange -> serve(exchange, name, endpoint));
    }

    private void serve(HttpExchange exchange, String name, Endpoint endpoint) throws IOException {
        int status = 200;
        Object reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(name.length() + 1);
            List<String> args = new ArrayList<String>();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    args.add(part);
                }
            }
            Map<String, String> query = new HashMap<String, String>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            byte[] in = exchange.getRequestBody().readAllBytes();
            JsonNode body = in.length == 0 ? null : mapper.readTree(new String(in, StandardCharsets.UTF_8));
            reply = endpoint.handle(new Request(exchange.getRequestMethod(), args, query, body));
        } catch (IllegalArgumentException | IOException e) {
            status = 400;
            ObjectNode error = reply(false);
            error.put("error", String.valueOf(e.getMessage()));
            reply = error;
        }
        byte[] out = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        AppServer server = new AppServer(file).start(port);
        System.out.println("Serving " + file + " on http://127.0.0.1:" + server.port() + "/ ; "
                + "point the app at it with ApiConfig.setServer(\"127.0.0.1\", " + server.port() + ", true)");
    }
}
