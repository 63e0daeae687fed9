/*
 * Holds the purchase group type with the code stored on operators and operator groups.
 */
package kd.scmc.pm.enums;

/**
 * @description 业务组类型
 */
public enum OperatorGrpTypeEnum {
    PURCHASEGRP("CGZ");

    private final String value;

    OperatorGrpTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
