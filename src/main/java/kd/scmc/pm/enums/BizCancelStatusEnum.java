/*
 * Gives the cancelled state its stored code "B", read through getValue.
 */
package kd.scmc.pm.enums;

/**
 * @description 作废状态
 */
public enum BizCancelStatusEnum {
    CANCEL("B");

    private final String value;

    BizCancelStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
