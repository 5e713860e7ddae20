/*
 * Decodes images from files, paths and assets into bitmaps, scaled down by a power-of-two sample
 * size and turned upright according to their EXIF orientation. decodeBitmapFile first reads only
 * the bounds and picks the sample size with calculateInSampleSize or, when limited,
 * calculateSampleSizeLimited. It then decodes the image and passes the result to rotateBitmap.
 * File objects go to decodeFile instead and are decoded at full size without rotation.
 */
package com.quarevel.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoadUtils {
	
	/**
	 * The source is recycled whenever a different rotated bitmap is returned, so callers must use
	 * only the returned bitmap. On out of memory, the unrotated source comes back.
	 */
	public static Bitmap rotateBitmap(Bitmap src, int rotation) {
		Bitmap transformed = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            transformed = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            // If the rotated copy matches the source, for example at 0 degrees, the copy is freed
            // and the source is kept. At 0 degrees the platform may hand back the source itself,
            // which must not be freed.
            if (!src.sameAs(transformed)) {
                src.recycle();
                return transformed;
            }
            if (transformed != src) {
                transformed.recycle();
            }
            return src;
        } catch (OutOfMemoryError e) {
            Log.e("BitmapLoadUtils", "transformBitmap: ", e);
            return src;
        }
    }
	
	/**
	 * Doubles the sample size until both sides fit within the request. For example, 4000x3000 with
	 * a 1000x1000 request tries 1 and 2, then at 4 gets 1000x750 and returns 4.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            while (height / inSampleSize > reqHeight
                    || width / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
	
	public static int calculateSampleSizeLimited(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        boolean raw = false;
        // The image counts as raw when either side is already within the request.
        if (height <= reqHeight || width <= reqWidth) {
            raw = true;
        }
        // no scaling needed within requested size and resolution limit
        if (raw && height <= 1920 && width <= 1920) {
            return inSampleSize;
        }
        // Calculate ratios of height and width to requested height and width
        while ((height / inSampleSize > reqHeight && width / inSampleSize > reqWidth)
        		|| height / inSampleSize > 1920 || width / inSampleSize > 1920) {
            inSampleSize *= 2;
        }
        
        return inSampleSize;
    }
	
	/**
	 * w and h matter only for paths; anything that isn't a File is taken as a path through
	 * toString.
	 */
	public static Bitmap loadBitmap(Object file, int w, int h) {
		if (file instanceof File) {
			return BitmapLoadUtils.decodeFile((File) file);
		} else {
			return BitmapLoadUtils.decodeBitmap(file.toString(), w, h);
		}
	}
	
	/**
	 * Same as loadBitmap, but paths are decoded with the 1920-pixel limit.
	 */
	public static Bitmap loadBitmapLimited(Object file, int w, int h) {
		if (file instanceof File) {
			return BitmapLoadUtils.decodeFile((File) file);
		} else {
			return BitmapLoadUtils.decodeBitmapFile(file.toString(), w, h, true);
		}
	}
	
	public static Bitmap decodeBitmap(String imgPath, int reqWidth, int reqHeight) {
		return decodeBitmapFile(imgPath, reqWidth, reqHeight, false);
	}
	
	public static Bitmap decodeBitmapFile(String imgPath, int reqWidth, int reqHeight, boolean limit) {
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        // Calculate inSampleSize
        if (limit) {
        	
        	options.inSampleSize = BitmapLoadUtils.calculateSampleSizeLimited(options, reqWidth, reqHeight);
        }else {
        	options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap decodedBitmap = BitmapFactory.decodeFile(imgPath, options);
        Bitmap bitmapRotated = decodedBitmap;
        // A file whose pixels can't be decoded gives null, with nothing to rotate.
        if (decodedBitmap == null) {
            return null;
        }
        
        try {
        	ExifInterface exif = new ExifInterface(imgPath);
            // EXIF orientations 6, 8 and 3 mean the picture must turn 90, 270 and 180 degrees; any
            // other value, or none, leaves the bitmap as decoded.
            if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            	bitmapRotated = BitmapLoadUtils.rotateBitmap(decodedBitmap, 90);
	        } else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
	        	bitmapRotated = BitmapLoadUtils.rotateBitmap(decodedBitmap, 270);
	        } else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {	
	        	bitmapRotated = BitmapLoadUtils.rotateBitmap(decodedBitmap, 180);	
	        }
		} catch (IOException e) {
			// A file whose EXIF data can't be read is returned unrotated.
			e.printStackTrace();
		}
        
        return bitmapRotated;
	}
	
	/**
	 * Decodes at full size with no sampling or rotation; a missing file or a read error gives
	 * null.
	 */
	public static Bitmap decodeFile(File f){
	    if (f.exists()) {
		    try (FileInputStream in = new FileInputStream(f))
		    {
		        return BitmapFactory.decodeStream(in);
		    }
		    catch (IOException e)
		    {
		        e.printStackTrace();
		    }
	    }
	    return null;
	}
	
	/**
	 * If the asset can't be opened, the stream stays null. Try-with-resources skips closing a null
	 * resource, and the null stream is still passed to decodeStream.
	 */
	public static Bitmap decodeAsset(Activity activity, String filePath) {
		
        InputStream inputStream = null;
        try {
            AssetManager assetManager = activity.getAssets();
            inputStream = assetManager.open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
		try (InputStream in = inputStream) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
