/*
 * Makes downscaled, upright JPEG copies of picture files in the app's "cache" storage directory,
 * one copy per source path. A copy is made by decoding with a sample size from
 * calculateInSampleSize, rotating by the EXIF orientation, then compressing through writeWhole.
 * cacheImage does this on a new thread at quality 60 without waiting. getCompressedPath does it on
 * the calling thread at quality 80 and returns the copy's path, or the source path if no copy was
 * written. Both check getCachedPath first, so an existing copy is reused rather than rebuilt.
 */
package com.lc.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    public static String generateFileName() {
        return generateFileName(null);
    }

    public static String generateFileName(String text) {
        // Uses second-level time in the default time zone, so calls within one second give the
        // same name; a text of "a" adds "_a" before ".jpg".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date currentTime = new Date(System.currentTimeMillis());
        String fileStr = formatter.format(currentTime);
        if (TextUtils.isEmpty(text))
            return fileStr + ".jpg";
        return fileStr + "_" + text + ".jpg";
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap sourceBitmap) {
        // Zero returns the same bitmap; otherwise a new rotated bitmap is made and the source is
        // left as it is, and a 90 or 270 turn swaps width and height.
        if (degrees == 0)
            return sourceBitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotateBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        return rotateBitmap != null ? rotateBitmap : sourceBitmap;
    }

    /**
     * 提前压缩保存，加快响应速度
     */
    public static void cacheImage(final Context context, final String assetPath) {
        // Later calls get the copy that this (quality 60) or getCompressedPath (quality 80) has
        // finished. Each writes a temporary file and renames it onto the cache file only once it
        // is whole, so the cache file is never a partial picture.
        final String path = getCachedPath(context, assetPath);
        if (TextUtils.isEmpty(path)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null from an undecodable file, or running out of memory, throws
                        // further on and is caught below, so no copy is written.
                        Bitmap decodeBitmap = decodeSampledBitmap(context, assetPath);
                        File cacheFile = cacheFile(context, assetPath);
                        int rotationDegrees = readRotationDegrees(assetPath);
                        if (rotationDegrees != 0) {
                            decodeBitmap = rotateBitmap(rotationDegrees, decodeBitmap);
                        }
                        writeWhole(decodeBitmap, 60, cacheFile);
                        // Frees the pixels of the bitmap that was written, which is the rotated
                        // one when a turn was applied.
                        decodeBitmap.recycle();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public static String getCompressedPath(Context context, String assetPath) {
        String absolutePath = getCachedPath(context, assetPath);
        if (!TextUtils.isEmpty(absolutePath)) {
            return absolutePath;
        } else {
            // Runs on the caller's thread, so a large picture blocks it while it is decoded and
            // compressed.
            Bitmap decodeBitmap = decodeSampledBitmap(context, assetPath);
            File cacheFile = cacheFile(context, assetPath);
            int rotationDegrees = readRotationDegrees(assetPath);
            if (rotationDegrees != 0) {
                decodeBitmap = rotateBitmap(rotationDegrees, decodeBitmap);
            }
            try {
                writeWhole(decodeBitmap, 80, cacheFile);
            } catch (Exception e) {
                // A failed write falls back to the original file's path.
                return assetPath;
            }

            // compress can return false without throwing, which leaves no copy; the source path is
            // returned in that case.
            return cacheFile.exists() ? cacheFile.getPath() : assetPath;
        }
    }

    /**
     * 根据图片资源路径解码出合适的图片
     */
    public static Bitmap decodeSampledBitmap(Context context, String pathName) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, option);
        option.inSampleSize = ImageUtils.calculateInSampleSize(option, 1920, 1920);
        option.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, option);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int sampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Integer division makes height / width < 2 true only when the height is under twice the
        // width, so tall pictures are never sampled, and both sides must also exceed the limit.
        // For 4000 wide by 3000 high, the ratios 2.083 and 1.5625 both round half-up to 2, giving
        // 2; for 1000 by 3000 the result stays 1, as it does for an unreadable file with width 0.
        // The decoder uses the largest power of two not above the value, so 3 decodes as 2.
        if (width > 0 && height / width < 2) {
            if (height > reqHeight && width > reqWidth) {
                final int heightRatio = new BigDecimal((float) height / reqHeight).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                final int widthRatio = new BigDecimal((float) width / reqWidth).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                sampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
                if (sampleSize <= 1)
                    sampleSize = 1;
            }
        }
        return sampleSize;
    }


    public static int readRotationDegrees(String path) {
        int rotationDegress = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Flipped or transposed orientations and files without the tag give 0, and so does an
            // IOException.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegress = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegress = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegress = 270;
                    break;
                default:
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationDegress;
    }

    public static String getCachedPath(Context context, String assetPath) {
        File cacheFile = cacheFile(context, assetPath);
        return cacheFile.exists() ? cacheFile.getAbsolutePath() : "";
    }

    /** Compresses the bitmap into a temporary file beside cacheFile, renamed onto it only once whole. */
    private static void writeWhole(Bitmap bitmap, int quality, File cacheFile) throws IOException {
        // Created in the cache file's own directory so the rename stays within one file system;
        // the cache file's name serves as its prefix.
        File tmpFile = File.createTempFile(cacheFile.getName(), null, cacheFile.getParentFile());
        FileOutputStream ops = new FileOutputStream(tmpFile);
        try {
            // When compress returns false, nothing is renamed and no exception is raised, so the
            // caller finds no copy.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, ops)) {
                ops.close();
                tmpFile.renameTo(cacheFile);
            }
        } finally {
            ops.close();
            // After a successful rename the temporary name no longer exists, so this only removes
            // a temp file that was never renamed; the second close above does nothing on an
            // already closed stream.
            tmpFile.delete();
        }
    }

    /** The compressed copy, keyed by the whole path so that pictures of one name in two folders stay apart. */
    private static File cacheFile(Context context, String assetPath) {
        return new File(StorageUtil.getStorageDir(context, "cache"), HashUtil.md5(assetPath) + "_" + new File(assetPath).getName());
    }
}
