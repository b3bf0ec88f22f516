/*
 * Maps the JSON keys "name", "id" and "pic_square" onto Name, UserId and pic_square through
 * JsonUtil. The no-argument constructor leaves all three null.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class FacebookGroup implements Serializable {

    public String Name;
    public String UserId;
    public String pic_square;



    public FacebookGroup(){}

    public FacebookGroup(JSONObject objJson){

        this.Name = JsonUtil.getString(objJson, "name");;
        this.UserId = JsonUtil.getString(objJson, "id");
        this.pic_square = JsonUtil.getString(objJson, "pic_square");
    }
}
