package media.playlist.attributes;

import playlist.VariableDefinition;

import java.util.Map;

/**
 * The attributes of a {@code VariableDefinition}.
 */
public enum AttributeKind implements TagAttribute<VariableDefinition, VariableDefinition.Builder> {
    NAME {
        @Override
        public void assign(VariableDefinition.Builder builder, String value) {
            builder.name(value);
        }
    },
    VALUE {
        @Override
        public void assign(VariableDefinition.Builder builder, String value) {
            builder.value(value);
        }
    },
    IMPORT {
        @Override
        public void assign(VariableDefinition.Builder builder, String value) {
            builder.importName(value);
        }
    };

    /**
     * No constant contains an underscore, so the keys are the plain names NAME, VALUE and IMPORT.
     */
    static final Map<String, AttributeKind> ATTRIBUTE_MAP = AttributeUtils.toMap(values(), AttributeKind::dashedName);

    /**
     * Builds one definition from a tag's attribute list; each recognised attribute goes to its
     * assign method.
     */
    static VariableDefinition parse(String s, ParseContext ctx) throws ParseException {
        VariableDefinition.Builder builder = VariableDefinition.builder();
        AttributeUtils.parseInto(ATTRIBUTE_MAP, s, builder, ctx);

        return builder.build();
    }
}
