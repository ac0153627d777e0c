/*
 * Capacitor plugin "RTC" that talks to the provider endpoint that RtcApi.endpoint builds from
 * providerUrl. getChannels and registerDevice each POST a form field "bws" holding an XML request,
 * then parse the reply themselves: getChannels reads HTML with Jsoup and registerDevice reads XML
 * with SAX and DeviceIdResultParser. The live link, catch-up link and master provider lookups are
 * delegated to RtcApi. Every resolve answers with a single "value" key, and the requests run
 * synchronously on the thread that invokes the plugin method.
 */
package com.tv.player.rtc;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import util.RtcApi;

import org.jsoup.nodes.Element;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;

import com.getcapacitor.annotation.CapacitorPlugin;

import xmlresults.DeviceIdResultParser;

/**
 * Plugin calls for an RTC provider's channel lineup, stream links and device registration
 */
@CapacitorPlugin(name="RTC")
public class RTCPlugin extends Plugin {

  /**
   * The whole body sits inside one try. Any exception, including a network failure or a null body,
   * rejects the call with the exception's text.
   */
  @PluginMethod
  public void getChannels(PluginCall call) { try {
    final String providerUrl = call.getString("providerUrl");
    final String appDeviceId1 = call.getString("appDeviceId1");
    final String appDeviceId2 = call.getString("appDeviceId2");
    final String appDeviceId3 = call.getString("appDeviceId3");

    Date date = new Date();
    // Both formats take the same Date, so the GuideHour and Selector fields describe the same
    // moment.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss");
    DateFormat sectorFormat = new SimpleDateFormat("yyyy");

    // The arguments are concatenated into the XML without escaping. A null argument appears as the
    // text "null".
    final String xmlData = "<?xml+version=\"1.0\"+encoding=\"UTF-8\"+" +
            "standalone=\"yes\"?><bws><bwsAction>getLineupPrograms</bwsAction><DefaultLang>Eng</DefaultLang><AppProviderIP>"
            + providerUrl + "</AppProviderIP><AppDeviceID1>" + appDeviceId1 + "</AppDeviceID1><AppDeviceID2>" + appDeviceId2
            + "</AppDeviceID2><AppDeviceID3>" + appDeviceId3
            + "</AppDeviceID3><os>Windows+-+Chrome</os><Version>6.3.4.20230927081309</Version><Device>Webapp</Device><AccountNum>1</AccountNum><Channel></Channel><GuideHour>"
            + dateFormat.format(date) + "</GuideHour><ProCategory>1</ProCategory><Selector>" + sectorFormat.format(date)
            + "-undefined-undefined</Selector><TimeZoneOffset>240</TimeZoneOffset><TimeButton>0</TimeButton><DaySelect>undefined</DaySelect><HourSelect>undefined</HourSelect><TimeFormat>US</TimeFormat><HideMature>0</HideMature><AppType>WebApp</AppType><ViewportWidth>1715</ViewportWidth><qpiLineupUrl></qpiLineupUrl></bws>";

    // A new client is built on each call, so connections are not pooled across calls.
    OkHttpClient httpClient = new OkHttpClient();

    FormBody body = new FormBody.Builder()
            .addEncoded("bws", xmlData)
            .build();

    Request request = new Request.Builder()
            .url(RtcApi.endpoint(providerUrl) + "?getLineupPrograms")
            .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            .post(body)
            .build();

    // The request runs synchronously on the calling thread. Network failures surface as
    // IOException, and the call is rejected.
    Response response = httpClient.newCall(request).execute();

    JSArray arrayChannels = new JSArray();

    // string() reads the whole reply into memory. This must happen before the body is closed.
    String responseContent = response.body().string();
    // Each element with the class ListingFlex becomes one channel, in document order. A page with
    // no such elements resolves with an empty array.
    Jsoup.parse(responseContent).select(".ListingFlex").forEach(e -> addChannel(arrayChannels, e));
    response.body().close();
    response.close();

    JSObject result = new JSObject();
    result.put("value", arrayChannels);
    call.resolve(result);
    } catch (Exception e) { call.reject(e.toString()); }
  }

  /**
   * Nothing is caught here, so the declared exceptions propagate out of the method to the
   * Capacitor bridge.
   */
  @PluginMethod
  public void getLiveLink(PluginCall call) throws IOException, ParserConfigurationException, SAXException {
    String providerUrl = call.getString("providerUrl");
    String appDeviceId1 = call.getString("appDeviceId1");
    String appDeviceId2 = call.getString("appDeviceId2");
    String appDeviceId3 = call.getString("appDeviceId3");
    String channelId = call.getString("channelId");
    JSObject result = new JSObject();
    // Delegates to RtcApi on the calling thread. A transport or parse failure answers
    // success false.
    result.put("value", RtcApi.getLiveLink(providerUrl, appDeviceId1, appDeviceId2, appDeviceId3, channelId));
    call.resolve(result);
  }

  /**
   * Follows the same path as getLiveLink, with programId added to select the recorded programme.
   */
  @PluginMethod
  public void getCatchupLink(PluginCall call) throws IOException, ParserConfigurationException, SAXException {
    String providerUrl = call.getString("providerUrl");
    String appDeviceId1 = call.getString("appDeviceId1");
    String appDeviceId2 = call.getString("appDeviceId2");
    String appDeviceId3 = call.getString("appDeviceId3");
    String channelId = call.getString("channelId");
    String programId = call.getString("programId");
    JSObject result = new JSObject();
    result.put("value", RtcApi.getCatchupLink(providerUrl, appDeviceId1, appDeviceId2, appDeviceId3, channelId, programId));
    call.resolve(result);
  }

  /**
   * Builds a pre-registration request: the device ID fields and the password are left empty, and
   * providerId, deviceName (sent as MyLocation) and email are inserted unescaped.
   */
  @PluginMethod
  public void registerDevice(PluginCall call) { try {
    final String providerUrl = call.getString("providerUrl");

    final String xmlData = "<?xml+version=\"1.0\"+encoding=\"UTF-8\"+standalone=\"yes\"?><bws><bwsAction>registerDevice</bwsAction><DefaultLang>Eng</DefaultLang><AppDeviceID1></AppDeviceID1><AppDeviceID2></AppDeviceID2><AppDeviceID3></AppDeviceID3><os>Windows+-+Chrome</os><Version>PRE-REGISTER</Version><MyProviderID>"
            + call.getString("providerId") + "</MyProviderID><MyLocation>" + call.getString("deviceName") + "</MyLocation><MyEmail>"
            + call.getString("email") + "</MyEmail><MyPassword></MyPassword></bws>";

    OkHttpClient httpClient = new OkHttpClient();

    FormBody body = new FormBody.Builder()
            .addEncoded("bws", xmlData)
            .build();

    Request request = new Request.Builder()
            .url(RtcApi.endpoint(providerUrl))
            .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            .post(body)
            .build();

    // A blocking call, like the one in getChannels.
    Response response = httpClient.newCall(request).execute();

    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    // Turning off external general and parameter entities stops the reply from pulling in outside
    // files or URLs while it is parsed. If these features are not recognised, the outer catch
    // rejects the call.
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    try {
      // These two settings sit in their own try so that a parser lacking them keeps the two
      // settings above and continues.
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      parserFactory.setXIncludeAware(false);
    } catch (SAXNotRecognizedException | UnsupportedOperationException e) {
      // Android's parser (Expat) knows neither setting; it loads no external DTD and has no XInclude
    }
    SAXParser saxParser = parserFactory.newSAXParser();

    DeviceIdResultParser myHandler = new DeviceIdResultParser();

    // The parser reads the body stream directly. The handler collects its result during the parse,
    // so getResult is valid only afterwards.
    saxParser.parse(response.body().byteStream(), myHandler);
    response.body().close();
    response.close();

    JSObject result = new JSObject();
    result.put("value", myHandler.getResult().toJSObject());
    call.resolve(result);
    } catch (Exception e) { call.reject(e.toString()); }
  }

  /**
   * Needs no providerUrl. It hands providerId, deviceName and email to RtcApi and, like
   * getLiveLink, lets the declared exceptions propagate.
   */
  @PluginMethod
  public void getMasterProviderDetails(PluginCall call) throws IOException, ParserConfigurationException, SAXException {
    String providerId = call.getString("providerId");
    String deviceName = call.getString("deviceName");
    String email = call.getString("email");
    JSObject result = new JSObject();
    result.put("value", RtcApi.getMasterProviderDetails(providerId, deviceName, email));
    call.resolve(result);
  }

    /**
     * Maps chsource to id, chshort to name and the src of the first ChannelButtonImage to logo.
     * Jsoup returns an empty string for a missing attribute, and a listing with no image gets a
     * null logo.
     */
    private static void addChannel(JSArray arrayChannels, Element e) {
        JSObject object = new JSObject();
        object.put("id", e.attr("chsource"));
        // Get channel short name
        object.put("name", e.attr("chshort"));
        // Get channel logo
        Element imgEl = e.select(".ChannelButtonImage").first();
        object.put("logo", (imgEl != null) ? imgEl.attr("src") : null);
        arrayChannels.put(object);
    }
}
