package xmlresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

/** The RTC provider's {@code <result>} replies read into their result objects, as the plugin hands them on. */
public class ResultParsersTest {

    private static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
    }

    @Test
    public void deviceIdReply() throws Exception {
        DeviceIdResultParser parser = new DeviceIdResultParser();
        parse("<?xml version=\"1.0\"?><response><result><success>4</success><AppDeviceID1>d-1</AppDeviceID1>"
                + "<AppDeviceID2>d-2</AppDeviceID2><AppDeviceID3>d-3</AppDeviceID3></result></response>", parser);
        JSObject out = parser.getResult().toJSObject();
        assertTrue(out.getBoolean("success"));
        assertEquals("d-1", out.getString("appDeviceId1"));
        assertEquals("d-2", out.getString("appDeviceId2"));
        assertEquals("d-3", out.getString("appDeviceId3"));
    }

    @Test
    public void providerAndUrlReplies() throws Exception {
        ProviderResultParser provider = new ProviderResultParser();
        parse("<result><success>1</success><MyProviderURL>http://127.0.0.1:8080/p</MyProviderURL></result>", provider);
        JSObject out = provider.getResult().toJSObject();
        assertTrue(out.getBoolean("success"));
        assertEquals("http://127.0.0.1:8080/p", out.getString("providerUrl"));

        UrlResultParser url = new UrlResultParser();
        parse("<result><success>0</success><url>http://127.0.0.1/live.m3u8</url></result>", url);
        out = url.getResult().toJSObject();
        assertFalse(out.getBoolean("success"));
        assertEquals("http://127.0.0.1/live.m3u8", out.getString("url"));
    }
}
