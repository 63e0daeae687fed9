/*
 * Holds the row change types with their stored codes: add new A, update B, cancel C.
 */
package kd.scmc.pm.enums;

/**
 * @description 变更类型
 */
public enum ChangeTypeEnum {
    ADDNEW("A"),
    UPDATE("B"),
    CANCEL("C");

    private final String value;

    ChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
