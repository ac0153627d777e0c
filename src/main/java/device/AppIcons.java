package device;

import com.tv.player.R;

/** The small icon of the app's foreground-service notifications. */
public final class AppIcons {
    public static final int ICON = R.drawable.ic_launcher_background;

    private AppIcons() {
    }
}
