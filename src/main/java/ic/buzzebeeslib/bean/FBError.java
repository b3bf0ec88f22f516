/*
 * Reads an error response body whose "error" object gives message, type and code.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FBError {
    
    public boolean is_error = false;
    
    public String message = "";
    public String type = "";
    public int code;
    
    public FBError() {}
    
    /**
     * is_error becomes true only after the text parses and holds an "error" object. A
     * JSONException from either step leaves it false.
     */
    public FBError(String strResponse) {
        
        try {
            JSONObject json_main = new JSONObject(strResponse);
            JSONObject json_error = json_main.getJSONObject("error");
            this.message = JsonUtil.getString(json_error, "message");
            this.type = JsonUtil.getString(json_error, "type");
            this.code = JsonUtil.getInt(json_error, "code");
            this.is_error = true;
        } catch (JSONException e) {
            this.is_error = false;
        }
        
    }

}
