/*
 * Holds a success flag and a provider URL set by the caller and converts them to a Capacitor
 * JSObject with keys success and providerUrl. Values never set stay false and null.
 */
package plugin.result;

import com.getcapacitor.JSObject;

public class ProviderUrlResult {

    private boolean success;
    private String providerUrl;

    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public JSObject toJSObject() {
        JSObject result = new JSObject();
        result.put("success", success);
        result.put("providerUrl", providerUrl);
        return result;
    }
}
