/*
 * Extensions that set a ViewGroup's visibility to gone, invisible or visible.
 */
package app.lut.common.view

import android.view.View
import android.view.ViewGroup

fun ViewGroup.setGone() {
    this.visibility = View.GONE
}
fun ViewGroup.setHidden() {
    this.visibility = View.INVISIBLE
}
fun ViewGroup.setShown() {
    this.visibility = View.VISIBLE
}
