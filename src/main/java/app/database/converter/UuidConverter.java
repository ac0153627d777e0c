package app.database.converter;

import java.util.UUID;

/**
 * Stores UUID ids as their text form. null stays null both ways.
 */
public final class UuidConverter {

    private UuidConverter() {
    }

    public static String fromUuid(UUID uuid) {
        return uuid == null ? null : uuid.toString();
    }

    public static UUID toUuid(String value) {
        return value == null ? null : UUID.fromString(value);
    }
}
