package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Part of the server stand-in: 7dayswindow/ADID (ApiConfig 1006), the apps predicted per time slot
 * from the launches that applog received from that adid in the last seven days. A launch counts
 * in the slot of its hour (0-23) and, within 15 minutes of a full hour h, also in slot h + 24.
 * Each slot ranks its apps by launches, most first (1 = first); the reply maps each package to its
 * "slot|rank" entries joined by ";", as the app parses them, with next_call in seconds.
 */
final class WeekWindowEndpoint {
    static final long WINDOW = 7L * 24 * 60 * 60 * 1000;

    static void register(AppServer server) {
        server.endpoint("7dayswindow", request -> {
            if (request.args.size() != 1) {
                throw new IllegalArgumentException("GET 7dayswindow/ADID");
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            long now = System.currentTimeMillis();
            Map<Integer, Map<String, Integer>> counts = new TreeMap<Integer, Map<String, Integer>>();
            synchronized (server.appLogs) {
                for (JsonNode log : server.appLogs) {
                    if (!request.args.get(0).equals(log.path("adid").getTextValue())) {
                        continue;
                    }
                    Calendar at = Calendar.getInstance();
                    try {
                        at.setTime(format.parse(log.path("happened_at").getTextValue()));
                    } catch (ParseException | NullPointerException e) {
                        continue;
                    }
                    if (now - at.getTimeInMillis() > WINDOW || at.getTimeInMillis() > now) {
                        continue;
                    }
                    int hour = at.get(Calendar.HOUR_OF_DAY);
                    int minute = at.get(Calendar.MINUTE);
                    count(counts, hour, log);
                    if (minute < 15 || minute >= 45) {
                        count(counts, (minute < 15 ? hour : (hour + 1) % 24) + 24, log);
                    }
                }
            }
            Map<String, StringBuilder> slots = new TreeMap<String, StringBuilder>();
            for (Map.Entry<Integer, Map<String, Integer>> slot : counts.entrySet()) {
                List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(slot.getValue().entrySet());
                ranked.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
                for (int i = 0; i < ranked.size(); i++) {
                    StringBuilder entries = slots.computeIfAbsent(ranked.get(i).getKey(), k -> new StringBuilder());
                    entries.append(entries.length() > 0 ? ";" : "").append(slot.getKey()).append('|').append(i + 1);
                }
            }
            ObjectNode reply = server.reply(true);
            ObjectNode result = reply.putObject("result");
            for (Map.Entry<String, StringBuilder> app : slots.entrySet()) {
                result.put(app.getKey(), app.getValue().toString());
            }
            reply.put("next_call", 12 * 60 * 60);
            return reply;
        });
    }

    private static void count(Map<Integer, Map<String, Integer>> counts, int slot, JsonNode log) {
        counts.computeIfAbsent(slot, k -> new HashMap<String, Integer>())
                .merge(log.path("bundleid").getTextValue(), 1, Integer::sum);
    }
}
