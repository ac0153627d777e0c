package app.database.converter;

import provider.ShareType;

/**
 * Stores a network share's ShareType by its name. null stays null both ways.
 */
public final class ShareTypeConverter {

    private ShareTypeConverter() {
    }

    public static String fromProvider(ShareType provider) {
        return provider == null ? null : provider.name();
    }

    public static ShareType toProvider(String value) {
        return value == null ? null : ShareType.valueOf(value);
    }
}
