// Stand-in for the host platform: the page cache of a view, shared by its plugins.
package kd.bos.form;

import java.util.HashMap;

public class PageCache extends HashMap<String, String> {
}
