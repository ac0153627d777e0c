package media.playlist.attributes;

import playlist.PreloadHint;

import java.util.Map;

public enum PreloadHintAttribute implements TagAttribute<PreloadHint, PreloadHint.Builder> {
    URI {
        @Override
        public void assign(PreloadHint.Builder builder, String value) {
            builder.uri(value);
        }
    },
    LAST_MSN {
        @Override
        public void assign(PreloadHint.Builder builder, String value) {
            // A non-numeric value throws NumberFormatException from Long.parseLong, not
            // ParseException.
            builder.lastMsn(Long.parseLong(value));
        }
    },
    LAST_PART {
        @Override
        public void assign(PreloadHint.Builder builder, String value) {
            builder.lastPart(Long.parseLong(value));
        }
    };

    /**
     * Keys are URI, LAST-MSN and LAST-PART.
     */
    static final Map<String, PreloadHintAttribute> ATTRIBUTE_MAP =
            AttributeUtils.toMap(values(), PreloadHintAttribute::dashedName);

    static PreloadHint parse(String s, ParseContext ctx) throws ParseException {
        PreloadHint.Builder builder = PreloadHint.builder();
        AttributeUtils.parseInto(ATTRIBUTE_MAP, s, builder, ctx);
        return builder.build();
    }
}
