/*
 * Stateless dialog button listener that just dismisses the dialog it was clicked in.
 */
package app.lut.ui.binder

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog : DialogInterface, which : Int) {
        dialog.dismiss()
    }
}
