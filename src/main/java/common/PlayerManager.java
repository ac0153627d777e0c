package common;

import app.recording.FifoPipe;

/**
 * Holds what the compatible-video player is playing now (the FIFO pipe of startCompatibleVideo), so
 * stopCompatibleVideo can find it and a recorder that remuxes a file being played can hand the
 * remuxed file over instead of replacing it.
 */
public final class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();

    private volatile FifoPipe fifoPipe;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    public FifoPipe getFifoPipe() {
        return fifoPipe;
    }

    public void setFifoPipe(FifoPipe fifoPipe) {
        this.fifoPipe = fifoPipe;
    }
}
