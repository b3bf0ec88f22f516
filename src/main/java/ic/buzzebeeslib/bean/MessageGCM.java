/*
 * Holds the fields of one push message as Strings, each starting as "".
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

public class MessageGCM implements Serializable {

    public String collapse_key = "";
    public String from = "";
    public String type = "";
    public String alert = "";
    public String object_id = "";
    public String subject = "";
    public String agency_id = "";
    public String url = "";
    public String cp_cat_id = "";

    @Override
    public String toString(){
        String strRetouen = "";
        strRetouen += "collapse_key=" + this.collapse_key + "%2C";
        strRetouen += "subject=" + this.subject + "%2C";
        strRetouen += "from=" + this.from + "%2C";
        strRetouen += "type=" + this.type + "%2C";
        strRetouen += "alert=" + this.alert+ "%2C";
        strRetouen += "object_id=" + this.object_id + "%2C";
        strRetouen += "agency_id=" + this.agency_id + "%2C";
        strRetouen += "url=" + this.url + "%2C";
        strRetouen += "cp_cat_id=" + this.cp_cat_id;
        return strRetouen;
    }
    
}
