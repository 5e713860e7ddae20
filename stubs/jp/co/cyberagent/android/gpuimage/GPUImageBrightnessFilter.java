// Stand-in for GPUImage 1.4.0 (jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter): it only holds
// its brightness (-1..1, 0 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getBrightness() {
        return brightness;
    }
}
