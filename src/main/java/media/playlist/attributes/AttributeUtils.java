package media.playlist.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a tag's attribute list (NAME=value pairs split by commas, a value either quoted or bare)
 * into a builder through the tag's attribute enum.
 */
final class AttributeUtils {
    // NAME="quoted, may hold commas" or NAME=bare-value
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(?:\"([^\"]*)\"|([^,]*))");

    private AttributeUtils() {
    }

    /** Keys each attribute by the name the function gives, in declaration order. */
    static <T> Map<String, T> toMap(T[] values, Function<T, String> key) {
        Map<String, T> map = new LinkedHashMap<>(values.length);
        for (T value : values) {
            map.put(key.apply(value), value);
        }
        return map;
    }

    /** Hands each attribute of {@code attributes} to its enum constant's assign. */
    static <B, T extends TagAttribute<?, B>> void parseInto(Map<String, T> attributeMap, String attributes, B builder,
                                                           ParseContext ctx) throws ParseException {
        Matcher matcher = ATTRIBUTE.matcher(attributes);
        while (matcher.find()) {
            String name = matcher.group(1);
            String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
            T attribute = attributeMap.get(name);
            if (attribute != null) {
                attribute.assign(builder, value);
            } else if (ctx.failOnUnknownAttributes()) {
                throw new ParseException("Unknown attribute: " + name);
            }
        }
    }
}
