/*
 * Pairs an int type with an optional URL.
 */
package ic.buzzebeeslib.bean;

public class TagAttachment {
    public int type;
    public String url;

    public TagAttachment(int type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Leaves url null.
     */
    public TagAttachment(int type) {
        this.type = type;
    }
}
