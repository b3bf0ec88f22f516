/*
 * Key and value pair whose value is stored as "" when null is passed.
 */
package ic.buzzebeeslib.bean;

public class InputItem {
    
    public String key;
    public String value;
    
    public InputItem(String strKey, String strValue) {
        this.key = strKey;
        if (strValue != null)
            this.value = strValue;
        else
            this.value = "";
    }

}
