/*
 * Declares an interface whose only member is a no-argument void method.
 */
package it.sephiroth.android.library.imagezoom.d;

public interface a_2 {
	public void g();	
}
