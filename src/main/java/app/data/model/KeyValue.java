/*
 * Holds one pair of name and value strings and turns it into a Capacitor JSObject with the keys
 * name and value; both fields are fixed once built.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class KeyValue {

    private String name;
    private String value;

    public KeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public JSObject toJSObject() {
        JSObject jsKeyValue = new JSObject();
        jsKeyValue.put("name", name);
        jsKeyValue.put("value", value);

        return jsKeyValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
