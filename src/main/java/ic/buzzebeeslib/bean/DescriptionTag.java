/*
 * Plain serializable holder for an offset, length, id, name and type.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

public class DescriptionTag implements Serializable {

    public int offset;
    public int length;
    public String id;
    public String name = "";
    public String type = "";

}
