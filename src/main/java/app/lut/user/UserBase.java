/*
 * Empty class with no fields or methods.
 */
package app.lut.user;

public class UserBase {
}
