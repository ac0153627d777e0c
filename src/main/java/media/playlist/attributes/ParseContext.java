package media.playlist.attributes;

/**
 * How strictly an attribute list is read: STRICT refuses an attribute the tag doesn't define,
 * LENIENT skips it.
 */
public final class ParseContext {
    public static final ParseContext STRICT = new ParseContext(true);
    public static final ParseContext LENIENT = new ParseContext(false);

    private final boolean failOnUnknownAttributes;

    private ParseContext(boolean failOnUnknownAttributes) {
        this.failOnUnknownAttributes = failOnUnknownAttributes;
    }

    boolean failOnUnknownAttributes() {
        return failOnUnknownAttributes;
    }
}
