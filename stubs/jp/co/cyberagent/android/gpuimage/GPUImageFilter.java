// Stand-in for GPUImage 1.4.0 (jp.co.cyberagent.android.gpuimage.GPUImageFilter): the plain
// "no filter" filter, and the base of the filter stand-ins. It holds no shader.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
