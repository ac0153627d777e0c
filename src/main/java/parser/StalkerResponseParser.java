package parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns a Stalker portal's guide reply ({"js":{"data":[...]}}) into the programme objects the
 * plugin stores: {name, description, startTime, endTime, channelId}, times in Unix seconds.
 */
public class StalkerResponseParser {

    private static final ObjectMapper mapper = new ObjectMapper();

    /** The reply as a tree; a missing node when there is no body or it is not JSON. */
    public static JsonNode parseBody(String body) {
        if (body == null) {
            return MissingNode.getInstance();
        }
        try {
            return mapper.readTree(body);
        } catch (Exception e) {
            return MissingNode.getInstance();
        }
    }

    /** The programme list js.data (a missing node when absent). */
    public static JsonNode extractPrograms(JsonNode tree) {
        return tree.path("js").path("data");
    }

    /** One programme object per item of the list, from name, descr, start_timestamp, stop_timestamp. */
    public static JSArray toChannelPrograms(JsonNode programs, String channelId) {
        JSArray result = new JSArray();
        if (!programs.isArray()) {
            return result;
        }
        for (JsonNode item : programs) {
            result.put(program(item.path("name").asText(""), item.path("descr").asText(""),
                    item.path("start_timestamp").asInt(), item.path("stop_timestamp").asInt(), channelId));
        }
        return result;
    }

    /** Hour-long placeholder programmes covering the day (yyyy-MM-dd, device time zone). */
    public static JSArray createPlaceholderPrograms(String date, String channelId) {
        JSArray result = new JSArray();
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            long start = day.getTime() / 1000;
            for (int hour = 0; hour < 24; hour++) {
                result.put(program("", "", (int) (start + hour * 3600L), (int) (start + (hour + 1) * 3600L), channelId));
            }
        } catch (Exception e) {
            // an unreadable date gives no placeholders
        }
        return result;
    }

    private static JSObject program(String name, String description, int startTime, int endTime, String channelId) {
        JSObject program = new JSObject();
        program.put("name", name);
        program.put("description", description);
        program.put("startTime", startTime);
        program.put("endTime", endTime);
        program.put("channelId", channelId);
        return program;
    }
}
