package media.playlist.attributes;

import io.lindstrom.m3u8.model.KeyMethod;
import io.lindstrom.m3u8.model.SegmentKey;

import java.util.Map;

/**
 * The kinds of {@code Key} attribute.
 */
public enum KeyAttribute implements TagAttribute<SegmentKey, SegmentKey.Builder> {
    METHOD {
        @Override
        public void assign(SegmentKey.Builder builder, String value) {
            // The method string is converted by KeyMethod.parse; every other attribute here
            // is stored as the raw string.
            builder.method(KeyMethod.parse(value));
        }
    },
    URI {
        @Override
        public void assign(SegmentKey.Builder builder, String value) {
            builder.uri(value);
        }
    },
    IV {
        @Override
        public void assign(SegmentKey.Builder builder, String value) {
            // The IV is kept as the text from the tag and is not decoded here.
            builder.iv(value);
        }
    },
    KEYFORMAT {
        @Override
        public void assign(SegmentKey.Builder builder, String value) {
            builder.keyFormat(value);
        }
    },
    KEYFORMATVERSIONS {
        @Override
        public void assign(SegmentKey.Builder builder, String value) {
            // The version list is kept as one string and not split.
            builder.keyFormatVersions(value);
        }
    };

    /**
     * No constant contains an underscore, so the keys match the tag names verbatim, e.g.
     * KEYFORMATVERSIONS.
     */
    static final Map<String, KeyAttribute> ATTRIBUTE_MAP = AttributeUtils.toMap(values(), KeyAttribute::dashedName);

    /**
     * Constructs a new {@code Key} object from the given attribute string.
     *
     * @param s the {@code String} to parse
     * @param ctx the parsing context
     * @return the {@code Key}
     * @throws ParseException if a parsing error occurs
     */
    static SegmentKey parse(String s, ParseContext ctx) throws ParseException {
        SegmentKey.Builder builder = SegmentKey.builder();
        AttributeUtils.parseInto(ATTRIBUTE_MAP, s, builder, ctx);

        return builder.build();
    }
}
