// Stand-in for the host platform: the rows picked in a list, by their entry row ids.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<Long> {
}
