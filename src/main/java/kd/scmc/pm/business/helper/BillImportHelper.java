package kd.scmc.pm.business.helper;

/**
 * Tells from the page cache's "billcretype" how a bill was made; null means by hand.
 */
public class BillImportHelper {
    public static boolean isAPI(String billcretype) {
        // The literal comes first, so a null billcretype gives false from all three checks.
        return "api".equals(billcretype);
    }

    public static boolean isImport(String billcretype) {
        return "import".equals(billcretype);
    }

    public static boolean isSkip(String billcretype) {
        return "skip".equals(billcretype);
    }
}
