package app.database.converter;

import provider.ChannelProvider;

/**
 * Stores a network share's ChannelProvider by its name. null stays null both ways.
 */
public final class ShareTypeConverter {

    private ShareTypeConverter() {
    }

    public static String fromProvider(ChannelProvider provider) {
        return provider == null ? null : provider.name();
    }

    public static ChannelProvider toProvider(String value) {
        return value == null ? null : ChannelProvider.valueOf(value);
    }
}
