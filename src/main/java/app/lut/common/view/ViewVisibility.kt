/*
 * The same three visibility shortcuts, defined on any View.
 */
package app.lut.common.view

import android.view.View

fun View.setGone()
{
    this.visibility = View.GONE
}
fun View.setHidden()
{
    this.visibility = View.INVISIBLE
}
fun View.setShown() {
    this.visibility = View.VISIBLE
}
