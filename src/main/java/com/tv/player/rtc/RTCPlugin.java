package com.tv.player.rtc;

import com.getcapacitor.a1_2;
import com.getcapacitor.g0_2;
import com.getcapacitor.j0_2;
import com.getcapacitor.u0_2;
import com.getcapacitor.v0_2;

import d9.a0_2;
import d9.c0_2;
import d9.s_2;
import d9.y_2;

import ic.a_2;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import rtc.EpgRemoteClient;

import lc.j_2;
import lc.o_2;

import org.xml.sax.SAXException;

import app.annotations.b_2;

import xmlresults.DeviceIdResultParser;

/**
 * Plugin calls for an RTC provider's channel lineup, stream links and device registration
 */
@b_2(name="RTC")
public class RTCPlugin extends u0_2 {

  @a1_2
  public void getChannels(v0_2 call) throws IOException {
    final String providerUrl = call.p("providerUrl");
    final String appDeviceId1 = call.p("appDeviceId1");
    final String appDeviceId2 = call.p("appDeviceId2");
    final String appDeviceId3 = call.p("appDeviceId3");

    Date date = new Date();
    // Date and time are joined by '+', the same character this payload uses in place of spaces
    // elsewhere.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss");
    DateFormat sectorFormat = new SimpleDateFormat("yyyy");

    // The payload describes the caller as a web-app client. GuideHour is the current local time,
    // and Selector is the current year followed by "-undefined-undefined". Other fields are sent
    // as fixed text.
    final String xmlData = "<?xml+version=\"1.0\"+encoding=\"UTF-8\"+" +
            "standalone=\"yes\"?><bws><bwsAction>getLineupPrograms</bwsAction><DefaultLang>Eng</DefaultLang><AppProviderIP>"
            + providerUrl + "</AppProviderIP><AppDeviceID1>" + appDeviceId1 + "</AppDeviceID1><AppDeviceID2>" + appDeviceId2
            + "</AppDeviceID2><AppDeviceID3>" + appDeviceId3
            + "</AppDeviceID3><os>Windows+-+Chrome</os><Version>6.3.4.20230927081309</Version><Device>Webapp</Device><AccountNum>1</AccountNum><Channel></Channel><GuideHour>"
            + dateFormat.format(date) + "</GuideHour><ProCategory>1</ProCategory><Selector>" + sectorFormat.format(date)
            + "-undefined-undefined</Selector><TimeZoneOffset>240</TimeZoneOffset><TimeButton>0</TimeButton><DaySelect>undefined</DaySelect><HourSelect>undefined</HourSelect><TimeFormat>US</TimeFormat><HideMature>0</HideMature><AppType>WebApp</AppType><ViewportWidth>1715</ViewportWidth><qpiLineupUrl></qpiLineupUrl></bws>";

    y_2 httpClient = new y_2();

    // The whole XML document is sent as the value of a single form field named bws.
    s_2 body = new s_2.a_2()
            .a("bws", xmlData)
            .b();

    a0_2 request = new a0_2.a_2()
            .o("https://"+providerUrl+"/BpiAppServer/com.adara.myCatapulTVe/index.php?getLineupPrograms")
            .a("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            .h(body)
            .b();

    // The request runs synchronously on the calling thread. Network failures surface as
    // IOException from this method.
    c0_2 response = httpClient.a(request).F();

    g0_2 arrayChannels = new g0_2();

    String responseContent = response.m().j0();
    // The reply is parsed as HTML, and each .ListingFlex element becomes one channel. No matches
    // yields an empty array, not an error.
    a_2.a(responseContent).M0(".ListingFlex").forEach(e -> addChannel(arrayChannels, e));
    // The body is read in full before it and the response are closed.
    response.m().close();
    response.close();

    j0_2 result = new j0_2();
    result.put("value", arrayChannels);
    call.y(result);
  }

  @a1_2
  public void getLiveLink(v0_2 call) throws IOException, ParserConfigurationException, SAXException {
    String providerUrl = call.p("providerUrl");
    String appDeviceId1 = call.p("appDeviceId1");
    String appDeviceId2 = call.p("appDeviceId2");
    String appDeviceId3 = call.p("appDeviceId3");
    String channelId = call.p("channelId");
    j0_2 result = new j0_2();
    // Delegates to EpgRemoteClient on the calling thread. Parser and IO failures propagate to the
    // caller.
    result.put("value", EpgRemoteClient.getLiveLink(providerUrl, appDeviceId1, appDeviceId2, appDeviceId3, channelId));
    call.y(result);
  }

  @a1_2
  public void getCatchupLink(v0_2 call) throws IOException, ParserConfigurationException, SAXException {
    String providerUrl = call.p("providerUrl");
    String appDeviceId1 = call.p("appDeviceId1");
    String appDeviceId2 = call.p("appDeviceId2");
    String appDeviceId3 = call.p("appDeviceId3");
    String channelId = call.p("channelId");
    String programId = call.p("programId");
    j0_2 result = new j0_2();
    result.put("value", EpgRemoteClient.getCatchupLink(providerUrl, appDeviceId1, appDeviceId2, appDeviceId3, channelId, programId));
    call.y(result);
  }

  @a1_2
  public void registerDevice(v0_2 call) throws IOException, ParserConfigurationException, SAXException {
    final String providerUrl = call.p("providerUrl");

    // Registration sends empty device ids and the version PRE-REGISTER. Only providerId,
    // deviceName and email come from the call.
    final String xmlData = "<?xml+version=\"1.0\"+encoding=\"UTF-8\"+standalone=\"yes\"?><bws><bwsAction>registerDevice</bwsAction><DefaultLang>Eng</DefaultLang><AppDeviceID1></AppDeviceID1><AppDeviceID2></AppDeviceID2><AppDeviceID3></AppDeviceID3><os>Windows+-+Chrome</os><Version>PRE-REGISTER</Version><MyProviderID>"
            + call.p("providerId") + "</MyProviderID><MyLocation>" + call.p("deviceName") + "</MyLocation><MyEmail>"
            + call.p("email") + "</MyEmail><MyPassword></MyPassword></bws>";

    y_2 httpClient = new y_2();

    s_2 body = new s_2.a_2()
            .a("bws", xmlData)
            .b();

    a0_2 request = new a0_2.a_2()
            .o("https://"+providerUrl+"/BpiAppServer/com.adara.myCatapulTVe/index.php")
            .a("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            .h(body)
            .b();

    c0_2 response = httpClient.a(request).F();

    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    // External general and parameter entities, external DTD loading and XInclude are all turned
    // off before parsing the server's reply.
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    parserFactory.setXIncludeAware(false);
    SAXParser saxParser = parserFactory.newSAXParser();

    DeviceIdResultParser myHandler = new DeviceIdResultParser();

    // The handler gathers the result while the stream is parsed, so the body must be closed only
    // after parse returns.
    saxParser.parse(response.m().m(), myHandler);
    response.m().close();
    response.close();

    j0_2 result = new j0_2();
    result.put("value", myHandler.getResult().getValue());
    call.y(result);
  }

  @a1_2
  public void getMasterProviderDetails(v0_2 call) throws IOException, ParserConfigurationException, SAXException {
    String providerId = call.p("providerId");
    String deviceName = call.p("deviceName");
    String email = call.p("email");
    j0_2 result = new j0_2();
    result.put("value", EpgRemoteClient.getMasterProviderDetails(providerId, deviceName, email));
    call.y(result);
  }

    private static void addChannel(g0_2 arrayChannels, j_2 e) {
        j0_2 object = new j0_2();
        // id and name are the element's chsource and chshort values. logo is null when the element
        // has no .ChannelButtonImage child.
        object.m("id", e.c("chsource"));
        // Get channel short name
        object.m("name", e.c("chshort"));
        // Get channel logo
        o_2 imgEl = e.M0(".ChannelButtonImage").c();
        object.m("logo", (imgEl != null) ? imgEl.c("src") : null);
        arrayChannels.put(object);
    }
}
