/*
 * Gives the audited bill status its stored code "C", read through getValue.
 */
package kd.scmc.pm.enums;

/**
 * @description 单据状态
 */
public enum StatusEnum {
    AUDIT("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
