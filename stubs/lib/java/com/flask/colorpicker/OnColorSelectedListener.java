// Stands in for OnColorSelectedListener of the QuadFlask colour picker (com.flask.colorpicker), which is
// not served.
package com.flask.colorpicker;

/**
 * Told the colour under the touch each time a touch on the wheel ends.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
