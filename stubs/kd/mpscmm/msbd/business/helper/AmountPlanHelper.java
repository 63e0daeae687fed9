// Replacement for a helper of another application: recomputes the payment plan of a bill on its view.
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class AmountPlanHelper {
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /** Each payment row's amount becomes its rate, in percent, of the goods rows' total amount with tax. */
    public static void calAmountPlanForView(Map<String, String> payPlanText, IFormView view) {
        IDataModel model = view.getModel();
        BigDecimal total = model.getEntryEntity(payPlanText.get("entry")).stream()
                .map(row -> row.getBigDecimal(payPlanText.get("amountandtax"))).reduce(BigDecimal.ZERO, BigDecimal::add);
        String payEntry = payPlanText.get("payentry");
        for (int i = 0; i < model.getEntryRowCount(payEntry); i++) {
            BigDecimal rate = (BigDecimal) model.getValue(payPlanText.get("payrate"), i);
            model.setValue(payPlanText.get("payamount"), total.multiply(rate).divide(HUNDRED, 2, RoundingMode.HALF_UP), i);
        }
    }
}
