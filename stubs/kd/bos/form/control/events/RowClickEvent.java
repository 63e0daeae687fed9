// Stand-in for the host platform: a grid row was clicked.
package kd.bos.form.control.events;

public class RowClickEvent {
    private final int row;

    public RowClickEvent(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }
}
