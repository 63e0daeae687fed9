// Stand-in for the host platform: resource texts; gives the text itself, formatted with its args.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    public static String loadKDString(String text, String key, String resource, Object... args) {
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
