package request;

import com.getcapacitor.PluginCall;

/**
 * Posted on the shared bus by UtilsPlugin.changeRefreshRate and taken by AFRService, which changes
 * the display mode and then resolves the call.
 */
public class ResolutionRequest {
    private final PluginCall call;
    private final Float refreshRate;
    private final String resolution;

    public ResolutionRequest(PluginCall call, Float refreshRate, String resolution) {
        this.call = call;
        this.refreshRate = refreshRate;
        this.resolution = resolution;
    }

    public PluginCall getCall() {
        return call;
    }

    public Float getRefreshRate() {
        return refreshRate;
    }

    public String getResolution() {
        return resolution;
    }
}
