/*
 * Reads an image file into a bitmap shrunk so that neither side is over 1024 px, copies its pixels
 * out, and gives them to ZXing's multi-format reader with TRY_HARDER and UTF-8 hints. It tries the
 * HybridBinarizer first and the GlobalHistogramBinarizer only if that finds nothing. Every failure
 * ends in null instead of an exception.
 */
package com.lc.baselib.barcode.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes a barcode or QR code from an image file. Call it off the UI thread.
 */
public class ImageDecoder {

    private static final int MAX_SIDE = 1024;

    /**
     * The decoded text, or null when the file cannot be read or holds no code.
     */
    public static String decode(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size can be picked before the real decode.
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        // Doubles the sample until both sides fit: a 3000x2000 image tries 2 (1500 wide, still too
        // big), then 4 (750x500), so sample ends at 4.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are copied out before recycle, because the bitmap cannot be read after it.
        bitmap.recycle();

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            try {
                // Second attempt on the same luminance source with the other binarizer.
                result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (ReaderException e2) {
                return null;
            }
        } finally {
            // Runs on every path, including the return null in the inner catch.
            reader.reset();
        }
        return result.getText();
    }
}
