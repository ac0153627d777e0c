package playerview;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.getcapacitor.Bridge;

/** Adds a player fragment to a container of the bridge's activity, and removes it again. */
public class PlayerViewHelper {
    private final Bridge bridge;

    public PlayerViewHelper(Bridge bridge) {
        this.bridge = bridge;
    }

    public void attach(Fragment fragment, int containerId) {
        AppCompatActivity activity = bridge.getActivity();
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public void detach(Fragment fragment) {
        AppCompatActivity activity = bridge.getActivity();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
