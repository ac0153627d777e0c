package media.playlist.attributes;

/**
 * A common interface for attributes found in playlist tags.
 *
 * Note: several tags can provide the same attributes, e.g. {@code URI}.
 *
 * @param <T> the type of the datum the attribute refers to
 * @param <B> the type of the transient builder for {@code T}
 */
public interface TagAttribute<T, B> {
    /**
     * {@return the name of the attribute}.
     */
    String name();

    /**
     * {@return the dashed-case name for this attribute}.
     */
    default String dashedName() {
        String name = name();

        // Underscores become hyphens, e.g. LAST_MSN gives LAST-MSN.
        return (name.contains("_")) ? name.replace("_", "-") : name;
    }

    /**
     * Assigns a value to the field that this attribute represents.
     *
     */
    void assign(B field, String value) throws ParseException;

    /**
     * Invoked when an attribute has not been found.
     *
     */
    default void onExtra(B builder, String name, String value) { }
}
