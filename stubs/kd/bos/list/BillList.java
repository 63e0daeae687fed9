// Stand-in for the host platform: the list control of a bill list.
package kd.bos.list;

public class BillList {
    private final String entityId;

    public BillList(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }
}
