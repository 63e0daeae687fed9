// Stand-in for the host platform: a control of a form, with the listeners that plugins put on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class Control {
    private final String key;
    private final List<Object> listeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<Object> getListeners() {
        return listeners;
    }
}
