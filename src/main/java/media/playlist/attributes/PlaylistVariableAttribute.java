/*
 * Maps the dashed names of a playlist variable's attributes to enum constants, each of which
 * stores its raw string value on a PlaylistVariable builder. parse hands the attribute string and
 * this map to AttributeUtils.parseInto, then builds the result.
 */
package media.playlist.attributes;

import io.lindstrom.m3u8.model.PlaylistVariable;

import java.util.Map;

/**
 * The attributes of a {@code PlaylistVariable}.
 */
public enum PlaylistVariableAttribute implements TagAttribute<PlaylistVariable, PlaylistVariable.Builder> {
    NAME {
        @Override
        public void assign(PlaylistVariable.Builder builder, String value) {
            builder.name(value);
        }
    },
    VALUE {
        @Override
        public void assign(PlaylistVariable.Builder builder, String value) {
            builder.value(value);
        }
    },
    IMPORT {
        @Override
        public void assign(PlaylistVariable.Builder builder, String value) {
            builder.importAttribute(value);
        }
    };

    /**
     * Built once at class load from values(). Keys come from dashedName, which for these
     * single-word constants is just the constant name.
     */
    static final Map<String, PlaylistVariableAttribute> ATTRIBUTE_MAP = AttributeUtils.toMap(values(), PlaylistVariableAttribute::dashedName);

    static PlaylistVariable parse(String s, ParseContext ctx) throws ParseException {
        PlaylistVariable.Builder builder = PlaylistVariable.builder();
        AttributeUtils.parseInto(ATTRIBUTE_MAP, s, builder, ctx);

        return builder.build();
    }
}
