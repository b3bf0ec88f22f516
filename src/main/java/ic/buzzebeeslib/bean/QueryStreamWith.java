/*
 * Serializable holder of an id and name, both empty by default; the one-argument constructor sets
 * only the id.
 */
package ic.buzzebeeslib.bean;

import java.io.Serializable;

public class QueryStreamWith implements Serializable {
    public String id = "";
    public String name = "";

    public QueryStreamWith() {

    }

    public QueryStreamWith(String p_id) {
        id = p_id;
    }

}
