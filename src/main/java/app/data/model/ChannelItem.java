package app.data.model;

import provider.ShareType;

import java.util.UUID;

/**
 * Pairs a channel's UUID and name with its ShareType, image, logo and cmd. Unlike the other
 * models, it has no toJsObject.
 */
public class ChannelItem{

        private UUID id;
        private String name;
        private ShareType provider;
        private String image;
        private String logo;
        private String cmd;


    public ChannelItem(UUID id, String name, ShareType provider, String image, String logo, String cmd) {
        this.id = id;
        this.name = name;
        this.provider = provider;
        this.image = image;
        this.logo = logo;
        this.cmd = cmd;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCmd() {
        return cmd;
    }

    public String getImage() {
        return image;
    }

    public ShareType getProvider() {
        return provider;
    }

    public String getLogo() {
        return logo;
    }
}
