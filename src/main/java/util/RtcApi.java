package util;

import com.getcapacitor.JSObject;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.helpers.DefaultHandler;

import plugin.result.ProviderUrlResult;
import plugin.result.UrlResult;
import xmlresults.ProviderResultParser;
import xmlresults.UrlResultParser;

/**
 * Client for an RTC provider's BpiAppServer, the XML-over-form API the RTC plugin talks to: every
 * request is a POST whose single form field "bws" holds a {@code <bws>} document naming the
 * action, and the reply is an XML document with one {@code <result>}.
 *
 * No method throws: a transport or parse failure answers {@code success:false}, so callers that
 * retry or resolve a plugin call always get an answer.
 */
public class RtcApi {

    /** Path of the API on every provider host. */
    public static final String PATH = "/BpiAppServer/com.adara.myCatapulTVe/index.php";
    /** Host that knows every provider (provider lookup and sign-in); a placeholder host. */
    public static final String MASTER_HOST = "master.rtc.example";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * The one place the RTC settings are read: system properties {@code rtc.scheme} (default
     * https) and {@code rtc.master} (default {@link #MASTER_HOST}), set to http and 127.0.0.1:port
     * to point the app at a server on this machine.
     */
    public static String setting(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /** The API URL on a provider host ("host[:port]"); a full base URL ("http://...") is kept as given. */
    public static String endpoint(String host) {
        if (host != null && host.contains("://")) {
            return host + PATH;
        }
        return setting("rtc.scheme", "https") + "://" + host + PATH;
    }

    private static String masterHost() {
        return setting("rtc.master", MASTER_HOST);
    }

    // ---- provider lookup and sign-in: {success, providerUrl} ----

    /** Asks the master host which provider URL serves a provider id. */
    public static JSObject getMasterProviderDetails(String providerId, String deviceName, String email) {
        return providerCall(masterHost(), "getMasterProviderDetails",
                el("MyProviderID", providerId) + el("MyLocation", deviceName) + el("MyEmail", email));
    }

    /** Signs in with an account on the given server; answers the provider URL to use. */
    public static JSObject login(String serverUrl, String username, String password) {
        return providerCall(serverUrl, "login", el("MyEmail", username) + el("MyPassword", password));
    }

    /** Signs a client in on the master host for a device; answers the provider URL to use. */
    public static JSObject requestSession(String clientId, String clientSecret, String deviceId) {
        return providerCall(masterHost(), "login",
                el("MyEmail", clientId) + el("MyPassword", clientSecret) + el("AppDeviceID1", deviceId));
    }

    // ---- stream links: {success, url} ----

    /** The live link for a channel, signed by the three ids a registered device holds. */
    public static JSObject getLiveLink(String providerUrl, String appDeviceId1, String appDeviceId2, String appDeviceId3, String channelId) {
        return urlCall(providerUrl, "getLiveLink", devices(providerUrl, appDeviceId1, appDeviceId2, appDeviceId3) + el("Channel", channelId));
    }

    public static JSObject getCatchupLink(String providerUrl, String appDeviceId1, String appDeviceId2, String appDeviceId3, String channelId, String programId) {
        return urlCall(providerUrl, "getCatchupLink", devices(providerUrl, appDeviceId1, appDeviceId2, appDeviceId3)
                + el("Channel", channelId) + el("Program", programId));
    }

    public static JSObject fetchStreamUrl(String providerUrl, String streamId, String channelId, String regionId, String profileId) {
        return fetchStreamUrl(providerUrl, streamId, channelId, regionId, profileId, null);
    }

    /** The stream link of a session's provider for one stream of a channel. */
    public static JSObject fetchStreamUrl(String providerUrl, String streamId, String channelId, String regionId, String profileId, String sourceId) {
        return urlCall(providerUrl, "getStreamLink", el("AppProviderIP", providerUrl) + el("Stream", streamId)
                + el("Channel", channelId) + el("Region", regionId) + el("Profile", profileId) + el("Source", sourceId));
    }

    /** True while a stream URL still answers with a 2xx status. */
    public static boolean isUrlValid(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    // ---- the bws exchange ----

    private static JSObject providerCall(String host, String action, String fields) {
        ProviderResultParser parser = post(host, action, fields, new ProviderResultParser());
        ProviderUrlResult result = parser == null ? null : parser.getResult();
        return (result == null ? new ProviderUrlResult() : result).toJSObject();
    }

    private static JSObject urlCall(String host, String action, String fields) {
        UrlResultParser parser = post(host, action, fields, new UrlResultParser());
        UrlResult result = parser == null ? null : parser.getResult();
        return (result == null ? new UrlResult() : result).toJSObject();
    }

    private static String devices(String providerUrl, String id1, String id2, String id3) {
        return el("AppProviderIP", providerUrl) + el("AppDeviceID1", id1) + el("AppDeviceID2", id2) + el("AppDeviceID3", id3);
    }

    /** Posts one bws action and parses the reply with the handler; null when either fails. */
    private static <H extends DefaultHandler> H post(String host, String action, String fields, H handler) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><bws><bwsAction>" + action
                + "</bwsAction><DefaultLang>Eng</DefaultLang>" + fields + "</bws>";
        Request request = new Request.Builder()
                .url(endpoint(host))
                .post(new FormBody.Builder().add("bws", xml).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            parse(response.body().byteStream(), handler);
            return handler;
        } catch (Exception e) {
            return null;
        }
    }

    /** SAX parse with external entities, external DTDs and XInclude turned off. */
    public static void parse(InputStream in, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setXIncludeAware(false);
        } catch (SAXNotRecognizedException | UnsupportedOperationException e) {
            // Android's parser (Expat) knows neither setting; it loads no external DTD and has no XInclude
        }
        SAXParser parser = factory.newSAXParser();
        parser.parse(in, handler);
    }

    private static String el(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }
}
