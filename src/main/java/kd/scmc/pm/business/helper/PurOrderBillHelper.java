package kd.scmc.pm.business.helper;

import java.util.HashMap;
import java.util.Map;

public class PurOrderBillHelper {
    /**
     * @return the keys of the payment plan on a purchase order form: its entry ("payentry") with the rate
     * and amount fields, and the goods entry ("entry") with its amount with tax
     */
    public static Map<String, String> getPayPlanCommonText(String entityId) {
        // The same keys are returned whatever entityId is. The map is new on every call, so
        // callers may change it.
        Map<String, String> text = new HashMap<>();
        text.put("payentry", "purbillentry_pay");
        text.put("payrate", "payrate");
        text.put("payamount", "payamount");
        text.put("entry", "billentry");
        text.put("amountandtax", "amountandtax");
        return text;
    }
}
