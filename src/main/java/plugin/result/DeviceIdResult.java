/*
 * Collects a success flag and three device id strings through setters and turns them into a
 * Capacitor JSObject whose keys match the field names. Ids never set are passed to put as null,
 * and success defaults to false.
 */
package plugin.result;

import com.getcapacitor.JSObject;

public class DeviceIdResult {

    private boolean success;
    private String appDeviceId1;
    private String appDeviceId2;
    private String appDeviceId3;

    public void setAppDeviceId1(String appDeviceId1) {
        this.appDeviceId1 = appDeviceId1;
    }

    public void setAppDeviceId2(String appDeviceId2) {
        this.appDeviceId2 = appDeviceId2;
    }

    public void setAppDeviceId3(String appDeviceId3) {
        this.appDeviceId3 = appDeviceId3;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Builds a new object on each call, so later setter calls do not change one already returned.
     */
    public JSObject toJSObject() {
        JSObject result = new JSObject();
        result.put("success", success);
        result.put("appDeviceId1", appDeviceId1);
        result.put("appDeviceId2", appDeviceId2);
        result.put("appDeviceId3", appDeviceId3);
        return result;
    }
}
