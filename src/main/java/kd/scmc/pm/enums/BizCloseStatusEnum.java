/*
 * Gives the closed state its stored code "B", read through getValue.
 */
package kd.scmc.pm.enums;

/**
 * @description 关闭状态
 */
public enum BizCloseStatusEnum {
    CLOSE("B");

    private final String value;

    BizCloseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
