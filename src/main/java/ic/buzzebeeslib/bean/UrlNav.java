/*
 * Holds a previous and a next URL, both empty strings until they are set.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

public class UrlNav implements Serializable {
	public String url_prev = "";
	public String url_next = "";
}
