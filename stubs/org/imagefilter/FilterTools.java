// Stand-in for org.imagefilter.FilterTools (no served artifact has it): the advanced filter list,
// filter creation through the GPUImage stand-in, a parameter adjuster and a CPU blur.
package org.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class FilterTools {

    /** The advanced filters, each with the name shown in the list. NONE comes first. */
    public enum FilterType {
        NONE("None"),
        BRIGHTNESS("Brightness"),
        CONTRAST("Contrast"),
        SATURATION("Saturation"),
        HUE("Hue"),
        SEPIA("Sepia"),
        GRAYSCALE("Grayscale"),
        SKETCH("Sketch"),
        SHARPEN("Sharpen"),
        VIGNETTE("Vignette");

        private final String displayName;

        FilterType(String displayName) {
            this.displayName = displayName;
        }
    }

    public static class FilterList {
        /** The names of all FilterType values, in declaration order. */
        public List<String> names = new ArrayList<String>();

        private FilterList() {
            for (FilterType type : FilterType.values()) {
                names.add(type.displayName);
            }
        }

        /** The type shown under name; name must be one of names. */
        public FilterType getFilterType(String name) {
            return FilterType.values()[names.indexOf(name)];
        }
    }

    public static FilterList getFilterList() {
        return new FilterList();
    }

    /** A new filter for type; NONE gives the plain GPUImageFilter. */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case HUE:
                return new GPUImageHueFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            default:
                return new GPUImageFilter();
        }
    }

    /** Sets the one parameter of a filter from a 0..100 slider value. */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /** False for filters without a parameter (plain, grayscale, sketch). */
        public boolean canAdjust() {
            return filter instanceof GPUImageBrightnessFilter
                    || filter instanceof GPUImageContrastFilter
                    || filter instanceof GPUImageSaturationFilter
                    || filter instanceof GPUImageHueFilter
                    || filter instanceof GPUImageSepiaFilter
                    || filter instanceof GPUImageSharpenFilter
                    || filter instanceof GPUImageVignetteFilter;
        }

        /** percentage 0..100 is mapped linearly onto the parameter's range; others are ignored. */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 4f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0f, 360f));
            } else if (filter instanceof GPUImageSepiaFilter) {
                ((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4f, 4f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0f, 1f));
            }
        }

        private static float range(int percentage, float start, float end) {
            return start + (end - start) * percentage / 100f;
        }
    }

    /**
     * A blurred copy of bitmap, the same size: a box blur, horizontal then vertical, on the ARGB
     * pixels, edges clamped. The radius is blurPercent (0..1) of a twentieth of the shorter side,
     * so 0 gives an unblurred copy.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float blurPercent) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = Math.round(blurPercent * Math.min(width, height) / 20f);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, pass, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pass, pixels, x, width, height, radius);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each of the length pixels at start, start + step, ... over its 2 * radius + 1
     * neighbours on that line, with a running sum per channel.
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
        int size = 2 * radius + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = in[start + clamp(i, length) * step];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < length; i++) {
            out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
            int leaving = in[start + clamp(i - radius, length) * step];
            int entering = in[start + clamp(i + radius + 1, length) * step];
            a += (entering >>> 24) - (leaving >>> 24);
            r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            b += (entering & 0xff) - (leaving & 0xff);
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
