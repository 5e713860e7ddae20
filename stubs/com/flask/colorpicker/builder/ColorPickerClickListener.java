// Stand-in for the QuadFlask colorpicker (com.flask.colorpicker.builder.ColorPickerClickListener,
// not on Maven Central): the positive button's listener, given the selected colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
