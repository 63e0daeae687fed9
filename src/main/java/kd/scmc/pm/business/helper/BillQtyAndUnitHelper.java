package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillQtyAndUnitHelper {
    /**
     * @return qty converted from unit to desUnit through the material's conversion (bd_measureunitconv), at
     * desUnit's precision; null when the material has no such conversion
     */
    public static BigDecimal getDesQtyConv(Long materialId, DynamicObject unit, BigDecimal qty, DynamicObject desUnit) {
        // The same unit returns qty as is, without rounding it to the unit's precision.
        if (unit.getPkValue().equals(desUnit.getPkValue())) {
            return qty;
        }
        QFilter[] filters = new QFilter[]{new QFilter("material", QCP.equals, materialId),
                new QFilter("srcunit", QCP.equals, unit), new QFilter("desunit", QCP.equals, desUnit)};
        // Only the first matching conversion is used.
        for (DynamicObject conv : BusinessDataServiceHelper.loadFromCache("bd_measureunitconv", filters).values()) {
            // For example, 5 boxes times 12, divided by 1 at precision 0, gives 60. A zero
            // denominator throws ArithmeticException.
            return qty.multiply(conv.getBigDecimal("numerator")).divide(conv.getBigDecimal("denominator"),
                    (int) desUnit.getLong("precision"), RoundingMode.HALF_UP);
        }
        return null;
    }
}
