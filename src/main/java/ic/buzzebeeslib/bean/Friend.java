/*
 * Serializable holder for a name, id, picture, info and selection flag. clone returns a shallow
 * field copy.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

public class Friend implements Serializable, Cloneable {
    
    public String name;
    public String id;
    public String picture;
    public String info;
    
    public boolean is_selected;
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
