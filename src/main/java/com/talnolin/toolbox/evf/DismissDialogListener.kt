/*
 * Dialog button listener that only dismisses its dialog and ignores a null one.
 */
package com.talnolin.toolbox.evf

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
