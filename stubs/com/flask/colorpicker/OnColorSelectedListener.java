// Stand-in for the QuadFlask colorpicker (com.flask.colorpicker.OnColorSelectedListener, not on
// Maven Central): told the colour a touch on the ColorPickerView selected.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
