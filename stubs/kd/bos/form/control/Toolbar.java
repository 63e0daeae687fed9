// Stand-in for the host platform: a toolbar; its listeners are told of item clicks.
package kd.bos.form.control;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Toolbar extends Control {
    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(AbstractFormPlugin plugin) {
        getListeners().add(plugin);
    }
}
