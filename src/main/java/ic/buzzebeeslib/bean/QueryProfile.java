/*
 * Serializable holder of profile display data; strings default to empty and offset_y to zero.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

public class QueryProfile implements Serializable {
    public String name = "";
    public String cover_source = "";
    public int offset_y = 0;
    public String group_icon68 = "";
}
