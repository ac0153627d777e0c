/*
 * An accessibility service that, while a resolution request is pending, walks the TV settings
 * menus by clicking nodes found by their visible text, until it reaches the display mode list.
 * There it picks the option for the requested resolution and refresh rate. onRequest, reached
 * through the shared event bus, stores the request in static fields and opens settings. After
 * that, each accessibility event advances at most one step, which is tracked in the static state
 * string. Once a choice is made or none fits, it clicks any Keep button, presses Back four times
 * and resolves the plugin call with true.
 */
package com.zalvilin.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import bus.EventBusHolder;

import com.getcapacitor.JSObject;

import request.ResolutionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AFRService extends AccessibilityService {

    private static final String TAG = AFRService.class.getSimpleName();
    public static EventBus eventHub = EventBusHolder.getInstance();
    /**
     * This is static, so it is shared by all instances. Null means no request is active, and
     * events are then ignored.
     */
    private static ResolutionRequest pendingRequest = null;
    /**
     * Holds the last step taken. It is cleared by onRequest and when a request finishes.
     */
    private static String state = "";

    /**
     * Registering on construction lets onRequest receive ResolutionRequest events posted to the
     * bus, but only while the service exists.
     */
    public AFRService() {
        EventBusHolder.getInstance().register(this);
    }

    /**
     * The platform search matches case-insensitively by containment, so the first hit may carry a
     * longer label. Returns null when nothing matches.
     */
    private AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo rootNode, String text) {
        List<AccessibilityNodeInfo> targetNode = rootNode.findAccessibilityNodeInfosByText(text);
        return (targetNode.size() > 0) ? targetNode.get(0) : null;
    }

    /**
     * Walks the sibling rows of rootNode, treating child 0 as the check mark and child 1 as the
     * label. Returns the label of the last checked row, or null if none is checked.
     */
    private String getCheckedValue(AccessibilityNodeInfo rootNode) {
        String checked = null;
        try {
            int i = 0;
            // Runs until an index past the last sibling throws
            for(;;) {
                AccessibilityNodeInfo nodeInfo = rootNode.getParent().getChild(i).getChild(0);
                if (nodeInfo.isChecked()) {
                    checked = rootNode.getParent().getChild(i).getChild(1).getText().toString();
                }
                i++;
            }
        } catch (Exception e) {}

        return checked;
    }

    /**
     * The English label is tried first, then the French one.
     */
    private AccessibilityNodeInfo findDevicePreferencesNode(AccessibilityNodeInfo rootNode) {
        AccessibilityNodeInfo devicePreferences = findNodeByText(rootNode, "Device Preferences");
        AccessibilityNodeInfo preferencesAppareil = findNodeByText(rootNode, "Préférences de l'appareil");

        return (devicePreferences != null) ? devicePreferences : preferencesAppareil;
    }

    /**
     * Returns null while a "Display Mode" entry is visible, because a containment search for
     * "Display" would also hit it. That screen is left to the Display Mode step.
     */
    private AccessibilityNodeInfo findDisplayNode(AccessibilityNodeInfo rootNode) {
        AccessibilityNodeInfo displayMode = findNodeByText(rootNode, "Display Mode");
        if (displayMode != null)
            return null;

        AccessibilityNodeInfo display = findNodeByText(rootNode, "Display");
        if (display != null)
            return display;

        return findNodeByText(rootNode, "Écran et son");
    }

    private AccessibilityNodeInfo findDisplayModeNode(AccessibilityNodeInfo rootNode) {
        return findNodeByText(rootNode, "Display Mode");
    }

    /**
     * Collects the child-1 label of each sibling row, in order.
     */
    private List<String> collectOptionTexts(AccessibilityNodeInfo rootNode) {
        List<String> options = new ArrayList<>();

        try {
            int i = 0;
            // Runs until an index past the last sibling throws
            for(;;) {
                options.add(rootNode.getParent().getChild(i).getChild(1).getText().toString());
                i++;
            }
        } catch (Exception e) {}

        return options;
    }

    private AccessibilityNodeInfo findKeepButton(AccessibilityNodeInfo rootNode) {
        return findNodeByText(rootNode, "Keep");
    }

    /**
     * A request at 25 Hz maps to 50 Hz options, and any other rate maps to 60 Hz. For example,
     * 23.976 truncates to 23 and picks 60. Among options whose first word holds the resolution,
     * returns the first whose second word is that rate, else null.
     */
    private String pickResolution(List<String> options, String resolution, Float refreshRate)
    {
        int fps = 60;
        if (refreshRate.intValue() == 25)
            fps = 50;

        List<String> availOpts = options.stream().filter(opt -> matchesResolution(resolution, opt)).collect(Collectors.toList());
        if (availOpts.size() > 0) {
            final int refreshRateHz = fps;
            return availOpts.stream().filter(opt -> matchesRefreshRate(refreshRateHz, opt)).findFirst().orElse(null);
        }

        return null;
    }

    private AccessibilityNodeInfo findScreenResolutionNode(AccessibilityNodeInfo rootNode) {
        return findNodeByText(rootNode, "Screen resolution");
    }

    /**
     * Only the text before the first space is checked, by containment. For example, "1080p 60Hz"
     * gives "1080p", which contains "1080p".
     */
    private static boolean matchesResolution(String resolution, final String optionText) {
        String[] textLines = optionText.split( " ");
        String resText = textLines[0];
        return resText.contains(resolution);
    }

    private static boolean matchesRefreshRate(int refreshRate, final String optionText) {
        String[] textLines = optionText.split( " ");
        // For "1080p 50Hz" this yields "50", which equals a refreshRate of 50.
        String rate = textLines[1].replace("Hz", "").replace("HZ", "");
        return rate.equals(String.valueOf(refreshRate));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.i(TAG, "ACC::onAccessibilityEvent: " + event.getEventType());

        if (pendingRequest == null) {
            return;
        }

        AccessibilityNodeInfo rootNode = event.getSource();
        if (rootNode == null) {
            return;
        }

        // The checks run from the outer menu inward, and each click returns, so one event moves
        // one screen.
        AccessibilityNodeInfo deviceNode = findDevicePreferencesNode(rootNode);
        if (deviceNode != null) {
            deviceNode.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
            state = "DEVICE_SETTING";
            return;
        }

        AccessibilityNodeInfo displayNode = findDisplayNode(rootNode);
        if (displayNode != null) {
            displayNode.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
            state = "DISPLAY_AND_SOUND";
            return;
        }

        AccessibilityNodeInfo screenResolutionNode = findScreenResolutionNode(rootNode);
        if (screenResolutionNode != null) {
            screenResolutionNode.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
            state = "SCREEN_RESOLUTION";
            return;
        }

        AccessibilityNodeInfo displayModeNode = findDisplayModeNode(rootNode);
        if (displayModeNode != null) {
            displayModeNode.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
            state = "DISPLAY_MODE";
            return;
        }

        // Only after the Display Mode entry was clicked is the source treated as the option list.
        if (state.equals("DISPLAY_MODE")) {
            String checkedValues = getCheckedValue(rootNode);
            List<String> options = collectOptionTexts(rootNode);

            // Fall back to 1080p unless the requested resolution is 1080p, 4K or 4K DCI
            String lastResPreserved = pendingRequest.getResolution();
            if (!pendingRequest.getResolution().equals("1080p") && !pendingRequest.getResolution().equals("4K") && !pendingRequest.getResolution().equals("4K DCI")) {
                lastResPreserved = "1080p";
            }

            // Find the option matching the resolution and refresh rate
            String resolution = pickResolution(options, lastResPreserved, pendingRequest.getRefreshRate());
            if (resolution == null) {
                state = "RESOLUTION_UNCHANGED";
                return;
            }

            // Searches the siblings of the source node and clicks the row whose text holds the
            // chosen label.
            AccessibilityNodeInfo optionNode = rootNode.getParent().findAccessibilityNodeInfosByText(resolution).get(0);
            optionNode.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);

            // When the pick differs from the checked row, later events wait for a Keep button.
            // Otherwise this same event falls through to the exit step below.
            if (!checkedValues.equals(resolution)) {
                state = "RESOLUTION_CHANGED";
                return;
            } else {
                state = "RESOLUTION_UNCHANGED";
            }
        }

        if (state.equals("RESOLUTION_CHANGED")) {
            // This state lasts until an event arrives whose source contains a Keep node.
            AccessibilityNodeInfo keepButton = findKeepButton(rootNode);
            if (keepButton != null) {
                keepButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                state = "KEEP_CLICKED";
                return;
            }
        }

        if (state.equals("KEEP_CLICKED") || state.equals("RESOLUTION_UNCHANGED")) {
            performGlobalAction(GLOBAL_ACTION_BACK);
            performGlobalAction(GLOBAL_ACTION_BACK);
            performGlobalAction(GLOBAL_ACTION_BACK);
            performGlobalAction(GLOBAL_ACTION_BACK);

            JSObject result = new JSObject();
            result.put("value", true);
            // The call resolves with true whether or not the mode changed. Clearing the request
            // afterwards makes later events return early.
            pendingRequest.getCall().resolve(result);

            pendingRequest = null;
            state = "";
        }
    }

    /** Takes a refresh-rate request and opens the TV settings, whose screens onAccessibilityEvent then walks. */
    @Subscribe
    public void onRequest(ResolutionRequest request) {
        // This overwrites any earlier pending request and restarts the walk from the first menu.
        pendingRequest = request;
        state = "";
        // NEW_TASK is required because the activity is started from a service rather than an
        // activity.
        startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onInterrupt() {}

    @Override
    public void onServiceConnected() {
        Log.i(TAG, "ACC::onServiceConnected: ");
    }
}
