// Stand-in for GPUImage 1.4.0 (jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter): it only holds
// its contrast (0..4, 1 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast = 1f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getContrast() {
        return contrast;
    }
}
