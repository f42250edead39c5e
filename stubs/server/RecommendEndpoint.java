package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Part of the server stand-in, for a folder's recommendations and for sharing apps.
 * apprecommend (ApiConfig 1003) answers the catalogue's apps of the folder's category (the
 * "category" sent when the catalogue has it, else the categories of the "bundleids" sent) that are
 * not among the bundleids sent, most installed first, at most "topn", descriptions cut to
 * "descleng"; their icon and screenshots are /appimage/ID pictures, their video a watch link.
 * /appimage/ID serves a catalogue app's screenshot (or, by package, its icon) as a PNG of one
 * colour drawn from the id. share (ApiConfig 1004) keeps the "bundleids" sent and answers the link
 * share/N, which GET answers with those apps (and their names where the catalogue has them).
 */
final class RecommendEndpoint {
    static void register(AppServer server, HttpServer http) {
        List<List<String>> shared = Collections.synchronizedList(new ArrayList<List<String>>());
        server.endpoint("apprecommend", request -> {
            if (request.body == null) {
                throw new IllegalArgumentException("POST bundleids and category");
            }
            Set<String> sent = new HashSet<String>();
            for (JsonNode pkg : request.body.path("bundleids")) {
                sent.add(pkg.getTextValue());
            }
            Set<String> categories = new HashSet<String>();
            String category = request.body.path("category").getTextValue();
            for (JsonNode app : server.data.path("apps")) {
                if (app.path("category").getTextValue().equals(category)) {
                    categories.add(category);
                }
            }
            if (categories.isEmpty()) {
                for (JsonNode app : server.data.path("apps")) {
                    if (sent.contains(app.path("bundleid").getTextValue())) {
                        categories.add(app.path("category").getTextValue());
                    }
                }
            }
            List<JsonNode> apps = new ArrayList<JsonNode>();
            for (JsonNode app : server.data.path("apps")) {
                if (categories.contains(app.path("category").getTextValue()) && !sent.contains(app.path("bundleid").getTextValue())) {
                    apps.add(app);
                }
            }
            apps.sort((a, b) -> Long.compare(b.path("installs").getLongValue(), a.path("installs").getLongValue()));
            int topn = request.body.path("topn").getIntValue();
            int descleng = request.body.path("descleng").getIntValue();
            String base = "http://127.0.0.1:" + server.port() + "/appimage/";
            ObjectNode reply = server.reply(true);
            ArrayNode results = reply.putArray("recresults");
            for (JsonNode app : apps.subList(0, topn > 0 ? Math.min(topn, apps.size()) : apps.size())) {
                ObjectNode rec = results.addObject();
                String pkg = app.path("bundleid").getTextValue();
                String installs = String.format("%,d+", app.path("installs").getLongValue());
                String desc = app.path("appname").getTextValue() + ", " + app.path("category").getTextValue() + ", " + installs + " installs";
                rec.put("bundleid", pkg);
                rec.put("appname", app.path("appname").getTextValue());
                rec.put("description", descleng > 0 && desc.length() > descleng ? desc.substring(0, descleng) : desc);
                rec.put("installs", installs);
                rec.put("icon", base + pkg);
                rec.put("video", "https://www.youtube.com/watch?v=" + app.path("video").getTextValue());
                ArrayNode screenshots = rec.putArray("screenshots");
                for (JsonNode id : app.path("screenshots")) {
                    screenshots.add(base + id.getTextValue());
                }
            }
            reply.put("hits", results.size());
            return reply;
        });
        server.endpoint("share", request -> {
            if (request.body != null) {
                List<String> pkgs = new ArrayList<String>();
                for (JsonNode pkg : request.body.path("bundleids")) {
                    pkgs.add(pkg.getTextValue());
                }
                if (pkgs.isEmpty()) {
                    throw new IllegalArgumentException("bundleids are required");
                }
                shared.add(pkgs);
                ObjectNode reply = server.reply(true);
                reply.put("url", "http://127.0.0.1:" + server.port() + "/share/" + shared.size());
                return reply;
            }
            int n = request.args.size() == 1 ? Integer.parseInt(request.args.get(0)) : 0;
            if (n < 1 || n > shared.size()) {
                throw new IllegalArgumentException("no such share");
            }
            ObjectNode reply = server.reply(true);
            ArrayNode apps = reply.putArray("apps");
            for (String pkg : shared.get(n - 1)) {
                ObjectNode entry = apps.addObject();
                entry.put("bundleid", pkg);
                for (JsonNode app : server.data.path("apps")) {
                    if (pkg.equals(app.path("bundleid").getTextValue())) {
                        entry.put("appname", app.path("appname").getTextValue());
                    }
                }
            }
            return reply;
        });
        http.createContext("/appimage/", exchange -> serveImage(server, exchange));
    }

    private static void serveImage(AppServer server, HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/appimage/".length());
        boolean known = false;
        for (JsonNode app : server.data.path("apps")) {
            known |= id.equals(app.path("bundleid").getTextValue());
            for (JsonNode shot : app.path("screenshots")) {
                known |= id.equals(shot.getTextValue());
            }
        }
        if (!known) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream os = exchange.getResponseBody()) {
            png.writeTo(os);
        }
    }
}
