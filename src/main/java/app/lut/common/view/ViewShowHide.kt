package app.lut.common.view

import android.view.View

/**
 * Short forms of setGone and setShown.
 */
fun View.gone() {
    this.visibility = View.GONE
}
fun View.visible() {
    this.visibility = View.VISIBLE
}
