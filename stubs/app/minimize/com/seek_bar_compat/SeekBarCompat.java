// Stand-in for SeekBarCompat (app.minimize.com.seek_bar_compat.SeekBarCompat, not on Maven
// Central): an AppCompatSeekBar that layouts can inflate.
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public class SeekBarCompat extends AppCompatSeekBar {

    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
