// Stand-in for GPUImage 1.4.0 (jp.co.cyberagent.android.gpuimage.GPUImageHueFilter): it only holds
// its hue (degrees 0..360).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private float hue = 0f;

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
