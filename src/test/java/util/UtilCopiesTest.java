package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Capacitor util copies: host masks, colour strings and dotted config keys. */
@RunWith(RobolectricTestRunner.class)
public class UtilCopiesTest {

    @Test
    public void hostMasksMatchAndRefuseHosts() {
        Matcher allowed = Matcher.MatcherFactory.forMasks(new String[] {"*.example.com", "localhost"});
        assertTrue(allowed.matches("api.example.com"));
        assertTrue(allowed.matches("LOCALHOST"));
        assertFalse(allowed.matches("example.com"));
        assertFalse(allowed.matches("a.b.example.com"));
        assertFalse(allowed.matches("api.example.org"));
        assertFalse(allowed.matches(null));

        assertTrue(Matcher.MatcherFactory.forMask("com").matches("a.b.com"));
        assertFalse(Matcher.MatcherFactory.forMask(null).matches("localhost"));
        assertFalse(Matcher.MatcherFactory.forMasks(null).matches("localhost"));
    }

    @Test
    public void colourStringsParse() {
        assertEquals(Color.argb(0xFF, 0x11, 0x22, 0x33), ColorUtils.parseEncodedColor("#112233"));
        assertEquals(Color.argb(0x44, 0x11, 0x22, 0x33), ColorUtils.parseEncodedColor("11223344"));
        assertThrows(IllegalArgumentException.class, () -> ColorUtils.parseEncodedColor("#1234"));
    }

    @Test
    public void dottedKeysReadNestedValues() throws Exception {
        JSONObject config = new JSONObject(
                "{\"server\":{\"hostname\":\"tv.local\",\"port\":8080,\"cleartext\":true,"
                        + "\"android\":{\"allowNavigation\":[\"*.example.com\",\"localhost\"]}}}");
        assertEquals("tv.local", JsonUtils.getString(config, "server.hostname", null));
        assertEquals(8080, JsonUtils.getInt(config, "server.port", 0));
        assertTrue(JsonUtils.getBoolean(config, "server.cleartext", false));
        assertArrayEquals(new String[] {"*.example.com", "localhost"},
                JsonUtils.getStringArray(config, "server.android.allowNavigation", null));
        assertEquals("x", JsonUtils.getString(config, "server.missing.hostname", "x"));
        assertEquals(-1, JsonUtils.getInt(config, "server.hostname", -1));
        assertEquals("tv.local", JsonUtils.getJsonObject(config, "server").getString("hostname"));
    }
}
