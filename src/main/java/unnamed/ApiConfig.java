/*
 * Turns numeric API ids into request URLs against one shared server setting. getEndpoint picks a
 * resource path for an id and hands it to buildUrl, which prefixes scheme, host and, under some
 * settings, a port. setServer replaces the host, port and flag that every later call reads.
 */
package unnamed;

public final class ApiConfig {
    private static String host = "api.example/v1";
    private static int port = 8888;
    public static boolean secure = false;

    /**
     * Ids 1000 through 1014 each map to one path. Paths containing %s or %d are still templates
     * the caller must fill with String.format. Any other id yields an empty string rather than a
     * URL.
     */
    public static String getEndpoint(int apiId) {
        switch (apiId) {
            case 1000:
                return buildUrl("category");
            case 1001:
                return buildUrl("category/all");
            case 1002:
                return buildUrl("appstate/event");
            case 1003:
                return buildUrl("apprecommend");
            case 1004:
                return buildUrl("share");
            case 1005:
                return buildUrl("applog");
            case 1006:
                return buildUrl("7dayswindow/%s");
            case 1007:
                return buildUrl("userprefer/%s/%s");
            case 1008:
                return buildUrl("siglocation/%s");
            case 1009:
                return buildUrl("userdata/%s");
            case 1010:
                return buildUrl("image?type=%d&start=%d&size=%d");
            case 1011:
                return buildUrl("highlight");
            case 1012:
                return buildUrl("device");
            case 1013:
                return buildUrl("sugg?q=");
            case 1014:
                return buildUrl("search?q=");
            default:
                return "";
        }
    }

    public static String buildUrl(String resource) {
        // The port is only written into the URL when the flag is set and it isn't the default HTTP port;
        // it follows the host name, before any path the host carries
        if (secure && port != 80) {
            return String.format("http://%s/%s", host.replaceFirst("^[^/]*", "$0:" + port), resource);
        }

        return String.format("http://%s/%s", host, resource);
    }

    public static String getHost() {
        return host;
    }

    public static int getPort() {
        return port;
    }

    public static void setServer(String host, int port, boolean secure) {
        ApiConfig.host = host;
        ApiConfig.port = port;
        ApiConfig.secure = secure;
    }

}
