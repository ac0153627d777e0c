/*
 * Stand-in for an RTC provider's BpiAppServer (com.adara.myCatapulTVe/index.php), used by the RTC
 * plugin and util.RtcApi, on 127.0.0.1. Each request is a form POST whose field "bws" holds a
 * <bws> document naming the action. It answers from a JSON data file:
 *   "providers" [{providerId, emails:[...], providerUrl?}] (providerUrl defaults to this server),
 *   "accounts"  [{email, password, providerId}],
 *   "channels"  [{id, name, logo, url, catchupUrl}].
 * registerDevice issues three device ids to a provider's known email (success 4; else 0);
 * getLineupPrograms answers the channel lineup page for a registered device (403 otherwise);
 * getLiveLink / getCatchupLink give a channel's url / catchupUrl?program=id to a registered device;
 * getStreamLink a channel's url; getMasterProviderDetails and login a provider URL.
 * Run: java providers.RtcServer data.json [port]; point the app at it with -Drtc.scheme=http and
 * -Drtc.master=127.0.0.1:<port>.
 */
package providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class RtcServer extends StubServer {

    /** "id1|id2|id3" of each device this server registered */
    private final Set<String> devices = ConcurrentHashMap.newKeySet();

    public RtcServer(JsonNode data, int port) throws IOException {
        super(data, port);
    }

    public static void main(String[] args) throws Exception {
        run("RtcServer", args, RtcServer::new);
    }

    /** host:port, the form the app passes as providerUrl */
    public String host() {
        return "127.0.0.1:" + port();
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestURI().getPath().endsWith("/BpiAppServer/com.adara.myCatapulTVe/index.php")) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> form = form(exchange);
        Document bws = parse(form.getOrDefault("bws", ""));
        String action = text(bws, "bwsAction");
        boolean registered = devices.contains(text(bws, "AppDeviceID1") + "|" + text(bws, "AppDeviceID2") + "|" + text(bws, "AppDeviceID3"));
        JsonNode channel = find(data.path("channels"), "id", text(bws, "Channel"));
        switch (action) {
            case "registerDevice": {
                JsonNode provider = find(data.path("providers"), "providerId", text(bws, "MyProviderID"));
                boolean known = false;
                for (JsonNode email : provider == null ? JSON.createArrayNode() : provider.path("emails")) {
                    known |= email.asText().equalsIgnoreCase(text(bws, "MyEmail"));
                }
                if (!known) {
                    xml(exchange, "<success>0</success>");
                    return;
                }
                String[] ids = {UUID.randomUUID().toString(), UUID.randomUUID().toString(), UUID.randomUUID().toString()};
                devices.add(ids[0] + "|" + ids[1] + "|" + ids[2]);
                xml(exchange, "<success>4</success><AppDeviceID1>" + ids[0] + "</AppDeviceID1><AppDeviceID2>" + ids[1]
                        + "</AppDeviceID2><AppDeviceID3>" + ids[2] + "</AppDeviceID3>");
                return;
            }
            case "getLineupPrograms": {
                if (!registered) {
                    send(exchange, 403, "text/html", "<html><body>device not registered</body></html>");
                    return;
                }
                StringBuilder html = new StringBuilder("<html><body>");
                for (JsonNode c : data.path("channels")) {
                    html.append("<div class=\"ListingFlex\" chsource=\"").append(esc(c.path("id").asText()))
                            .append("\" chshort=\"").append(esc(c.path("name").asText())).append("\">");
                    if (c.hasNonNull("logo")) {
                        html.append("<img class=\"ChannelButtonImage\" src=\"").append(esc(c.path("logo").asText())).append("\">");
                    }
                    html.append("</div>");
                }
                send(exchange, 200, "text/html", html.append("</body></html>").toString());
                return;
            }
            case "getLiveLink":
                link(exchange, registered && channel != null ? channel.path("url").asText(null) : null);
                return;
            case "getCatchupLink":
                link(exchange, registered && channel != null && channel.hasNonNull("catchupUrl")
                        ? channel.path("catchupUrl").asText() + "?program=" + text(bws, "Program") : null);
                return;
            case "getStreamLink":
                link(exchange, channel != null ? channel.path("url").asText(null) : null);
                return;
            case "getMasterProviderDetails":
                provider(exchange, find(data.path("providers"), "providerId", text(bws, "MyProviderID")));
                return;
            case "login": {
                JsonNode account = find(data.path("accounts"), "email", text(bws, "MyEmail"));
                boolean ok = account != null && account.path("password").asText().equals(text(bws, "MyPassword"));
                provider(exchange, ok ? find(data.path("providers"), "providerId", account.path("providerId").asText()) : null);
                return;
            }
            default:
                xml(exchange, "<success>0</success>");
        }
    }

    private void provider(HttpExchange exchange, JsonNode provider) throws IOException {
        if (provider == null) {
            xml(exchange, "<success>0</success>");
            return;
        }
        xml(exchange, "<success>1</success><MyProviderURL>" + esc(provider.path("providerUrl").asText(host())) + "</MyProviderURL>");
    }

    private static void link(HttpExchange exchange, String url) throws IOException {
        xml(exchange, url == null ? "<success>0</success>" : "<success>1</success><url>" + esc(url) + "</url>");
    }

    private static void xml(HttpExchange exchange, String result) throws IOException {
        send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><bws><result>" + result + "</result></bws>");
    }

    private static JsonNode find(JsonNode array, String field, String value) {
        return where(array, field, value == null ? "\u0000" : value).stream().findFirst().orElse(null);
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Document doc, String name) {
        Node node = doc.getElementsByTagName(name).item(0);
        return node == null ? "" : node.getTextContent();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
