// Stand-in for GPUImage 1.4.0 (jp.co.cyberagent.android.gpuimage.GPUImage), which renders through
// OpenGL ES; this one renders nothing and hands back an unfiltered copy of the image.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter;
    private Bitmap image;

    public GPUImage(Context context) {
    }

    /** Kept only; no filter is ever applied. */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** An unfiltered ARGB_8888 copy of the image from setImage. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    /** An unfiltered ARGB_8888 copy of bitmap. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
