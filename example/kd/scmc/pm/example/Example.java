/*
 * Builds one fixed data set and then works each purchase form in turn as U1 in org O, printing
 * what the views hold. putData clears the store and saves users, the org and its departments, two
 * operator groups, units with a box-to-pcs conversion, three audited orders and one change bill.
 * Later blocks of main depend on state that earlier ones leave behind: the isolation switch,
 * permission grants, bill parameters and the orders' status fields. The public helpers here
 * (record, pick, picker, list, kept, billnos, values, isolate) are statically imported by the form
 * tests, which call putData before each test.
 */
package kd.scmc.pm.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scmc.pm.enums.ChangeTypeEnum;
import kd.scmc.pm.enums.OperatorGrpTypeEnum;

/**
 * Plays the host's part: signs in, puts a small data set into the store, opens the forms through the host
 * stand-in (stubs/kd/bos), acts as a person would and prints what the views show.
 */
public class Example {
    /**
     * Record ids used by putData: O is the org, D1 and D2 the departments linked under it, U1 and
     * U2 the users in D1 and D2, and G1 and G2 the operator groups of O.
     */
    public static final long O = 100L, D1 = 201L, D2 = 202L, U1 = 1L, U2 = 2L, G1 = 301L, G2 = 302L;
    /** Operators: U1 in G1, U2 in G1, U2 in G2. */
    public static final long OP1 = 401L, OP2 = 402L, OP3 = 403L;
    /**
     * CNY is the currency, PCS and BOX the units (12 pcs to a box), MATERIAL the purchase-info
     * record whose master is 701, and LINETYPE and LINETYPE2 the goods and expense line types.
     */
    public static final long CNY = 501L, PCS = 601L, BOX = 602L, MATERIAL = 702L, LINETYPE = 801L, LINETYPE2 = 802L;
    /** Audited purchase orders of G1 (PO1, PO2) and G2 (PO3), each with one line: its id times ten plus one. */
    public static final long PO1 = 901L, PO2 = 902L, PO3 = 903L;
    /** A purchase order change bill of PO1: goods rows ADDNEW, then UPDATE with delivery rows UPDATE and ADDNEW. */
    public static final long XS = 1001L;
    /**
     * JUMP is the form opened to reach a change bill list; QUERY is the permission item passed to
     * grant for both change bill forms.
     */
    public static final String JUMP = "pm_jumpxpurorderbill", QUERY = "47150e89000000ac";

    /**
     * Moving a block changes what it prints, because each block reads state left by the blocks
     * before it: isolation ends off, grants accumulate, bill parameters stay set and PO1's
     * inputamount is set late.
     */
    public static void main(String[] args) {
        // Runs first because it empties the store, so running main again prints the same.
        putData();
        // U1 has one operator, OP1 in G1, so that is U1's only valid purchase operator in O's
        // groups.
        RequestContext.signIn(U1, O);

        FormView order = FormView.open("pm_purorderbill", null);
        print("A new purchase order", order, "org", "operator", "operatorgroup", "dept");
        // OP3 is U2's operator in G2 and U2's dept is D2, so the second print shows whether group
        // and dept follow the operator.
        order.getModel().setValue("operator", OP3);
        print("Operator changed to U2's in G2", order, "operator", "operatorgroup", "dept");
        // kept loads the bd_operator records that the F7 list's filters keep.
        System.out.println("Operator F7 (operatorgrpid in the org's groups, invalid = false) keeps: "
                + kept(order.showF7("operator")));

        // G1's orders are PO-1 and PO-2 and G2's is PO-3, so the two lists show what isolation
        // hides from U1.
        isolate(true);
        System.out.println("Order list of U1, operator-group isolation on: " + billnos(list("pm_purorderbill")));
        isolate(false);
        System.out.println("Order list of U1, isolation off: " + billnos(list("pm_purorderbill")));

        // Must come before openDiscount, which casts the order's currency to DynamicObject and
        // would throw NullPointerException on an empty one.
        order.getModel().setValue("currency", CNY);
        FormView discount = openDiscount(order);
        print("Total discount dialog", discount, "currency", "textareafield");
        // OK with zero prints the dialog's tips and closed state; 1250.50 then prints what the
        // dialog returns to the order.
        discount.getModel().setValue("discountamount", BigDecimal.ZERO);
        discount.operate("btnok");
        System.out.println("OK with 0: " + discount.getTips() + ", closed " + discount.isClosed());
        discount.getModel().setValue("discountamount", new BigDecimal("1250.50"));
        discount.operate("btnok");
        System.out.println("OK with 1250.50: the order gets " + discount.getReturnData() + ", closed " + discount.isClosed());

        // The grant is on the older change bill form while enablexspurorderbill is still unset;
        // the line then prints which list the jump form shows.
        PermissionServiceHelper.grant(U1, "pm", "pm_xpurorderbill", QUERY);
        System.out.println("Change bill list shown: " + FormView.open(JUMP, null).getShownForms().get(0).getFormId());
        SystemParamServiceHelper.setBillParameter("pm_purorderbill", "enablexspurorderbill", true);
        // U1 has no QUERY grant on pm_xspurorderbill yet, so this prints the cancel message.
        System.out.println("New change bill list, no permission: " + FormView.open(JUMP, null).getCancelMessage());

        // PO3 is put in change (B) before the parameter is ticked; it is set back to A after the
        // errors are printed.
        BusinessDataServiceHelper.loadSingle(PO3, "pm_purorderbill").set("changestatus", "B");
        FormView parameters = FormView.open("pm_purorderbillparameter", null);
        parameters.getModel().setValue("enablexspurorderbill", true);
        System.out.println("Bill parameter ticked: " + parameters.getConfirm());
        parameters.answer(true);
        print("Yes with PO-3 in change: " + parameters.getErrors(), parameters, "enablexspurorderbill");
        BusinessDataServiceHelper.loadSingle(PO3, "pm_purorderbill").set("changestatus", "A");
        // With every order back to changestatus A the tick is repeated and answered yes.
        parameters.getModel().setValue("enablexspurorderbill", true);
        parameters.answer(true);
        print("Yes with no order in change", parameters, "enablexspurorderbill");
        // Saves the parameter, then grants QUERY on the new change bill so the jump form can show
        // its list.
        parameters.operate("save");
        PermissionServiceHelper.grant(U1, "pm", "pm_xspurorderbill", QUERY);
        System.out.println("Change bill list shown: " + FormView.open(JUMP, null).getShownForms().get(0).getFormId());

        FormView batch = FormView.open("pm_batxpurorderbill", null);
        print("A new batch change bill", batch, "h_operator", "h_operatorgroup");
        // Isolation is still off from the order-list block when the picker is opened.
        System.out.println("Order lines offered: " + billnos(picker(batch)));
        // Order line ids are the order id times ten plus one: 9011 of PO-1 and 9021 of PO-2.
        pick(batch, PO1 * 10 + 1, PO2 * 10 + 1);
        for (int row = 0; row < batch.getModel().getEntryRowCount("entryentity"); row++) {
            System.out.println("  picked " + batch.getModel().getValue("xsbillno", row) + ": " + batch.getModel().getValue("material", row)
                    + " " + batch.getModel().getValue("afterqty", row) + " " + batch.getModel().getValue("unit", row));
        }
        // 5 box times the conversion 12/1 gives 60 pcs; each picked line starts at 2 box, 24 pcs.
        batch.getModel().setValue("afterqty", new BigDecimal(5), 0);
        System.out.println("afterqty 5 box: afterbaseqty " + batch.getModel().getValue("afterbaseqty", 0) + " pcs");

        // XS's source order is PO1, so its inputamount is set before the change bill opens.
        BusinessDataServiceHelper.loadSingle(PO1, "pm_purorderbill").set("inputamount", true);
        SystemParamServiceHelper.setBillParameter("pm_xspurorderbill", "isenabledeleteline", true);
        FormView xs = FormView.open("pm_xspurorderbill", XS);
        // The cache flag plus updateView enables amountandtax of the UPDATE goods row, as the
        // binding test checks.
        xs.getPageCache().put("inputamount", "1");
        xs.updateView();
        // Row -1 asks about a header field; other rows are 0-based, so payment row 1 is index 0.
        System.out.println("Change bill XS-1 opened, inputamount " + xs.getModel().getValue("inputamount")
                + "; enabled (true) or locked (false): billtype " + xs.getEnable("billtype", -1)
                + ", inputamount " + xs.getEnable("inputamount", -1) + ", payment row 1 payrate " + xs.getEnable("payrate", 0)
                + ", payment row 2 pretimepoint " + xs.getEnable("pretimepoint", 1)
                + ", goods row 2 (UPDATE) amountandtax " + xs.getEnable("amountandtax", 1));
        // Index 1 is goods row 10012, the UPDATE row with two delivery rows.
        xs.<EntryGrid>getControl("billentry").selectRows(1);
        xs.clickItem("tbmainentry", "deleterow");
        // The test expects qty 0 and a single delivery row left, marked C.
        System.out.println("Goods row 2 deleted: qty " + xs.getModel().getValue("qty", 1) + ", its delivery rows' change types "
                + values(xs.getModel().getEntryEntity("billentry").get(1).getDynamicObjectCollection("purbillentry_deliver"), "delentrychangetype"));
        // Rates 30 and 70 of the 1500 total amount with tax give 450.00 and 1050.00.
        xs.<EntryGrid>getControl("purbillentry_pay").selectRows(0, 1);
        xs.clickItem("toolbar_pay", "modifyrow_pay");
        System.out.println("Payment plan recalculated: " + values(xs.getModel().getEntryEntity("purbillentry_pay"), "payamount"));
    }

    public static List<Object> values(List<DynamicObject> rows, String key) {
        // Values come out in row order, with nulls kept.
        return rows.stream().map(row -> row.get(key)).collect(Collectors.toList());
    }

    /** Clicks a batch change bill's order number and opens the order-line picker it shows. */
    public static ListView picker(FormView batch) {
        // Clicking the order number field shows the picker.
        batch.click("xsbillno");
        List<FormShowParameter> shown = batch.getShownForms();
        // The picker is the last form shown; the cast throws ClassCastException if that form is
        // not a list.
        return ListView.open((ListShowParameter) shown.get(shown.size() - 1));
    }

    /** Picks order lines in the picker of a batch change bill and closes it. */
    public static void pick(FormView batch, Long... lines) {
        ListView picker = picker(batch);
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        // Each id becomes one selected row, returned to the batch bill before the picker closes.
        picked.addAll(Arrays.asList(lines));
        picker.returnDataToParent(picked);
        picker.close();
    }

    /** Opens the total discount dialog from an order, with its currency, as the order's form would. */
    public static FormView openDiscount(FormView order) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pm_totaldiscountamount");
        parameter.setCustomParam("currency", ((DynamicObject) order.getModel().getValue("currency")).getPkValue());
        // The dialog's return data arrives at the order's first plugin under action id
        // totaldiscountamount.
        parameter.setCloseCallBack(new CloseCallBack(order.getPlugins().get(0), "totaldiscountamount"));
        return FormView.open(parameter);
    }

    /** Turns the purchase app's operator-group isolation of org O on or off. */
    public static void isolate(boolean on) {
        // Sets org O's value only, under the same app id AppParameterHelper reads.
        SystemParamServiceHelper.setAppParameter("/JJVO8XV9MVB", O, "foperatorgroupisolate", on);
    }

    public static ListView list(String formId, QFilter... filters) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(formId);
        // With no filters passed, this call adds none.
        parameter.getListFilterParameter().getQFilters().addAll(Arrays.asList(filters));
        return ListView.open(parameter);
    }

    /** The records that a list opened with these filters keeps. */
    public static Collection<DynamicObject> kept(ListShowParameter list) {
        // Loads the records of the list's form that match its filters; the pks are dropped.
        return BusinessDataServiceHelper.loadFromCache(list.getFormId(),
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0])).values();
    }

    public static List<String> billnos(ListView list) {
        // One bill number per list row, in list order, so an order with two offered lines would
        // appear twice.
        return list.getRows().stream().map(row -> row.getString("billno")).collect(Collectors.toList());
    }

    static void print(String title, FormView view, String... keys) {
        System.out.println(title + ":");
        for (String key : keys) {
            // Reference fields print their DynamicObject; empty fields print null.
            System.out.println("  " + key + " = " + view.getModel().getValue(key));
        }
    }

    public static DynamicObject record(String entity, Object id, Object... values) {
        DynamicObject record = new DynamicObject(entity);
        record.set("id", id);
        // values are key, value pairs: an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String key ClassCastException.
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        return record;
    }

    private static DynamicObject with(DynamicObject record, String entry, DynamicObject... rows) {
        // Returns the record so rows can be nested inline, as the change bill's delivery rows are.
        record.getDynamicObjectCollection(entry).addAll(Arrays.asList(rows));
        return record;
    }

    /** Empties the store and puts the example's data into it. */
    public static void putData() {
        // Clears first so the fixed ids below never meet records left from an earlier run or test.
        BusinessDataServiceHelper.clear();
        String purchase = OperatorGrpTypeEnum.PURCHASEGRP.getValue();
        DynamicObject u1 = record("bos_user", U1, "name", "U1", "dept", D1);
        DynamicObject u2 = record("bos_user", U2, "name", "U2", "dept", D2);
        // The order of this array matters: orders[i] takes operators[i], so PO1 has OP1, PO2 OP2
        // and PO3 OP3.
        DynamicObject[] operators = {
                record("bd_operator", OP1, "name", "U1@G1", "operatorid", u1, "operatorgrpid", G1, "opergrptype", purchase, "invalid", false),
                record("bd_operator", OP2, "name", "U2@G1", "operatorid", u2, "operatorgrpid", G1, "opergrptype", purchase, "invalid", false),
                record("bd_operator", OP3, "name", "U2@G2", "operatorid", u2, "operatorgrpid", G2, "opergrptype", purchase, "invalid", false)};
        // D1 and D2 sit under O in view 01; G1's entry holds OP1 and OP2, G2's holds OP3.
        BusinessDataServiceHelper.save(u1, u2, record("bos_org", O, "name", "O"), record("bos_org", D1, "name", "D1"),
                record("bos_org", D2, "name", "D2"), record("bos_org_structure", 211L, "parent", O, "org", D1, "view", "01"),
                record("bos_org_structure", 212L, "parent", O, "org", D2, "view", "01"),
                with(record("bd_operatorgroup", G1, "name", "G1", "org", O, "operatorgrouptype", purchase), "entryentity",
                        record("entryentity", OP1), record("entryentity", OP2)),
                with(record("bd_operatorgroup", G2, "name", "G2", "org", O, "operatorgrouptype", purchase), "entryentity",
                        record("entryentity", OP3)),
                record("bd_currency", CNY, "name", "CNY"), record("bd_supplier", 611L, "name", "S1"),
                record("bd_linetype", LINETYPE, "name", "goods"), record("bd_linetype", LINETYPE2, "name", "expense"),
                record("bd_expenseitem", 811L, "name", "freight"));
        BusinessDataServiceHelper.save(operators);
        DynamicObject pcs = record("bd_measureunits", PCS, "name", "pcs", "precision", 0);
        DynamicObject box = record("bd_measureunits", BOX, "name", "box", "precision", 0);
        DynamicObject master = record("bd_material", 701L, "name", "bolt", "baseunit", pcs);
        DynamicObject material = record("bd_materialpurchaseinfo", MATERIAL, "name", "bolt", "masterid", master);
        // The conversion is keyed by master 701, not by MATERIAL 702: one box is 12/1 = 12 pcs.
        BusinessDataServiceHelper.save(pcs, box, master, material, record("bd_measureunitconv", 721L, "material", 701L,
                "srcunit", BOX, "desunit", PCS, "numerator", new BigDecimal(12), "denominator", BigDecimal.ONE));
        long[] orders = {PO1, PO2, PO3};
        for (int i = 0; i < orders.length; i++) {
            DynamicObject operator = operators[i];
            // billstatus C is StatusEnum.AUDIT; the line id is orders[i] * 10 + 1, and 2 box give
            // baseqty 24.
            BusinessDataServiceHelper.save(with(record("pm_purorderbill", orders[i], "billno", "PO-" + (i + 1), "org", O,
                    "supplier", BusinessDataServiceHelper.loadSingle(611L, "bd_supplier"), "operator", operator,
                    "operatorgroup", BusinessDataServiceHelper.loadSingle(operator.get("operatorgrpid"), "bd_operatorgroup"),
                    "billstatus", "C", "changestatus", "A", "closestatus", "A", "cancelstatus", "A",
                    "isvirtualbill", false, "inputamount", false), "billentry",
                    record("billentry", orders[i] * 10 + 1, "seq", 1L, "material", material, "materialname", "bolt",
                            "unit", box, "baseunit", pcs, "qty", new BigDecimal(2), "baseqty", new BigDecimal(24),
                            "rowclosestatus", "A")));
        }
        // B and A are UPDATE and ADDNEW in ChangeTypeEnum.
        String update = ChangeTypeEnum.UPDATE.getValue();
        String addNew = ChangeTypeEnum.ADDNEW.getValue();
        DynamicObject linetype = BusinessDataServiceHelper.loadSingle(LINETYPE, "bd_linetype");
        DynamicObject xs = record("pm_xspurorderbill", XS, "billno", "XS-1", "org", O, "istax", true,
                "sourcebillentity", "pm_purorderbill", "sourcebillid", PO1);
        // Row 10011 is ADDNEW at 500; row 10012 is UPDATE at 1000 with amountup 800 and one UPDATE
        // and one ADDNEW delivery row.
        with(xs, "billentry",
                record("billentry", 10011L, "entrychangetype", addNew, "linetype", linetype, "material", material,
                        "qty", new BigDecimal(1), "amountandtax", new BigDecimal(500), "amountup", new BigDecimal(500)),
                with(record("billentry", 10012L, "entrychangetype", update, "linetype", linetype, "material", material,
                        "qty", new BigDecimal(2), "amountandtax", new BigDecimal(1000), "amountup", new BigDecimal(800)),
                        "purbillentry_deliver", record("purbillentry_deliver", 10021L, "delentrychangetype", update),
                        record("purbillentry_deliver", 10022L, "delentrychangetype", addNew)));
        // Both payment rows are UPDATE rows from a purchase contract, and their rates 30 and 70
        // add up to 100.
        with(xs, "purbillentry_pay",
                record("purbillentry_pay", 10031L, "isprepay", true, "pretimepoint", "A", "paysrcbillentity", "conm_purcontract",
                        "payrate", new BigDecimal(30), "payentrychangetype", update),
                record("purbillentry_pay", 10032L, "isprepay", false, "pretimepoint", "B", "paysrcbillentity", "conm_purcontract",
                        "payrate", new BigDecimal(70), "payentrychangetype", update));
        BusinessDataServiceHelper.save(xs);
    }
}
