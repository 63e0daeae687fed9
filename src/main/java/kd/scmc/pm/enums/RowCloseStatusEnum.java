/*
 * Gives the closed state of a bill row its stored code "B", read through getValue.
 */
package kd.scmc.pm.enums;

/**
 * @description 行关闭状态
 */
public enum RowCloseStatusEnum {
    ROWCLOSE("B");

    private final String value;

    RowCloseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
