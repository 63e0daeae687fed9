// Stand-in for the host platform: told when a grid row is clicked.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
