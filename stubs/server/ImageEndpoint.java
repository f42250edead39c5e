package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Part of the server stand-in: image?type=&start=&size= (ApiConfig 1010) pages through the data
 * file's "images" of one type (0 lock screen, 1 wallpaper) whose id is above start, at most size of
 * them, as {"pics": [{id, url, thumbnail}]}; /images/NAME serves a listed picture's PNG file from
 * images/ beside the data file, 404 for any other.
 */
final class ImageEndpoint {
    static void register(AppServer server, HttpServer http) {
        server.endpoint("image", request -> {
            int type = Integer.parseInt(request.query.get("type"));
            long start = Long.parseLong(request.query.get("start"));
            int size = Integer.parseInt(request.query.get("size"));
            ArrayNode pics = server.mapper.createArrayNode();
            for (JsonNode image : server.data.path("images")) {
                if (image.path("type").getIntValue() == type && image.path("id").getLongValue() > start
                        && pics.size() < size) {
                    String url = "http://127.0.0.1:" + server.port() + "/images/" + image.path("file").getTextValue();
                    ObjectNode pic = pics.addObject();
                    pic.put("id", image.path("id").getLongValue());
                    pic.put("url", url);
                    pic.put("thumbnail", url);
                }
            }
            ObjectNode reply = server.reply(true);
            reply.put("pics", pics);
            return reply;
        });
        http.createContext("/images/", exchange -> serveFile(server, exchange));
    }

    private static void serveFile(AppServer server, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] out = null;
        for (JsonNode image : server.data.path("images")) {
            if (name.equals(image.path("file").getTextValue())) {
                out = Files.readAllBytes(new File(server.dir, "images/" + name).toPath());
            }
        }
        if (out == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
