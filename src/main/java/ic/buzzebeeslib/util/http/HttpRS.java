/*
 * Holds an HTTP response's status code and body text, printed by toString as {code}:text.
 */
package ic.buzzebeeslib.util.http;

public class HttpRS {
	public int response_code;
	public String response_text;
	
	public HttpRS(){};
	
	public HttpRS(int code, String text){
		response_code = code;
		response_text = text;
	}
	
	@Override
	public String toString(){
		return "{"+response_code+"}:"+response_text;
	}
}
