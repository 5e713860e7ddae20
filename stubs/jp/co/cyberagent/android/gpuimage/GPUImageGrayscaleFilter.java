// Stand-in for GPUImage 1.4.0 (jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter): a filter
// without parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
