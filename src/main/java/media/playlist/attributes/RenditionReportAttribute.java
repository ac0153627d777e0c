/*
 * Parses a rendition report's attribute list into an m3u8-parser RenditionReport. parse creates a
 * builder, and AttributeUtils.parseInto matches each NAME=value pair and hands it to the constant
 * whose dashed name matches; build then produces the result.
 */
package media.playlist.attributes;

import io.lindstrom.m3u8.model.RenditionReport;

import java.util.Map;

/**
 * Each constant converts its raw string into one builder field; the two numeric fields are parsed
 * as long.
 */
public enum RenditionReportAttribute implements TagAttribute<RenditionReport, RenditionReport.Builder> {
    URI {
        @Override
        public void assign(RenditionReport.Builder builder, String value) {
            builder.uri(value);
        }
    },
    LAST_MSN {
        @Override
        public void assign(RenditionReport.Builder builder, String value) {
            // A non-numeric value throws NumberFormatException from Long.parseLong, not
            // ParseException.
            builder.lastMediaSequenceNumber(Long.parseLong(value));
        }
    },
    LAST_PART {
        @Override
        public void assign(RenditionReport.Builder builder, String value) {
            // Parsed the same way as LAST_MSN, so "LAST-PART=3" sets the index to 3.
            builder.lastPartialSegmentIndex(Long.parseLong(value));
        }
    };

    /**
     * Keys are URI, LAST-MSN and LAST-PART.
     */
    static final Map<String, RenditionReportAttribute> ATTRIBUTE_MAP =
            AttributeUtils.toMap(values(), RenditionReportAttribute::dashedName);

    /**
     * Example: URI="a.m3u8",LAST-MSN=12 sets the uri from the quoted group and the sequence number
     * to 12. An unknown name throws ParseException only under STRICT; under LENIENT it is skipped.
     */
    static RenditionReport parse(String s, ParseContext ctx) throws ParseException {
        RenditionReport.Builder builder = RenditionReport.builder();
        AttributeUtils.parseInto(ATTRIBUTE_MAP, s, builder, ctx);
        return builder.build();
    }
}
