/*
 * Holds a success flag and a URL and converts them to a Capacitor JSObject with keys success and
 * url. Values never set stay false and null.
 */
package plugin.result;

import com.getcapacitor.JSObject;

public class UrlResult {

    private boolean success;
    private String url;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSObject toJSObject() {
        JSObject result = new JSObject();
        result.put("success", success);
        result.put("url", url);
        return result;
    }
}
