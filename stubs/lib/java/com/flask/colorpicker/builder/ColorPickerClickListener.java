// Stands in for ColorPickerClickListener of the QuadFlask colour picker (com.flask.colorpicker), which
// is not served.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * The positive button's listener: gets the dialog, the colour selected on the wheel and, in
 * allColors, the colours the dialog holds (here only the selected one).
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int selectedColor, Integer[] allColors);
}
