package media.playlist.attributes;

import io.lindstrom.m3u8.parser.PlaylistParserException;

/**
 * Thrown when a tag's attribute list can't be read. It is an m3u8-parser PlaylistParserException, so
 * callers of the library's parsers catch it the same way.
 */
public class ParseException extends PlaylistParserException {
    public ParseException(String message) {
        super(message);
    }
}
