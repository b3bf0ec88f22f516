/*
 * Declares one method that turns a string value into formatted text.
 */
package ic.buzzebeeslib.util.zxing;

interface Formatter {

    public String format(String value);
}
