/*
 * Empty base class with no members; PayOrder extends it.
 */
package app.lut.pay;

public class PayCallbackBase {
}
