/*
 * Produces filtered copies of a Bitmap. FilterFactory.applyFilter picks a filter by integer code.
 * The greyscale, sepia, sharpen and edge paths all use Android RenderScript intrinsics in the same
 * order: create a context, wrap the pixels in allocations, run the script, copy into a new bitmap
 * of the input's size and config, then destroy the RenderScript objects. Sketch instead runs an
 * OpenCV pipeline of grey conversion, median blur and adaptive threshold. The outer toGreyscale
 * repeats applyGreyscale but keeps its objects in instance fields, so one BitmapFilter should not
 * run it from two threads at once.
 */
package app.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix4f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.renderscript.ScriptIntrinsicConvolve3x3;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class BitmapFilter {
    public static final FilterFactory factory = new FilterFactory();

    private RenderScript renderScript;
    private Allocation inputAllocation;
    private Allocation resultAllocation;
    private Bitmap outputBitmap;


    /**
     * The allocations and output are stored in fields, so each call replaces the previous call's
     * objects; the context, allocations and script are destroyed once the output is copied. The
     * output has the same size and config as the input.
     */
    public final Bitmap toGreyscale(Activity activity, Bitmap bitmap) {
        renderScript = RenderScript.create(activity);
        outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        resultAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

        // The intrinsic is built for four unsigned 8-bit channels per pixel, which the input
        // allocation's element type has to match.
        ScriptIntrinsicColorMatrix scriptIntrinsicColorMatrix = ScriptIntrinsicColorMatrix.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicColorMatrix.setGreyscale();

        scriptIntrinsicColorMatrix.forEach(inputAllocation, resultAllocation);
        resultAllocation.copyTo(outputBitmap);
        inputAllocation.destroy();
        resultAllocation.destroy();
        scriptIntrinsicColorMatrix.destroy();
        renderScript.destroy();
        return outputBitmap;
    }


    public static final class FilterFactory {
        private FilterFactory() {
        }

        /**
         * Codes 2 to 6 select a filter; any other code returns the very Bitmap passed in rather
         * than a copy.
         */
        public final Bitmap applyFilter(Activity activity, int filterCode, Bitmap bitmap) {
            switch (filterCode) {
                case 2:
                    return applySketch(activity, bitmap);
                case 3:
                    return applyGreyscale(activity, bitmap);
                case 4:
                    return applyEdgeDetect(activity, bitmap);
                case 5:
                    return applySharpen(activity, bitmap);
                case 6:
                    return applySepia(activity, bitmap);
                default:
                    return bitmap;
            }
        }

        /**
         * Works in two passes: a colour-matrix draw onto an intermediate bitmap, then a 3 by 3
         * convolution of that bitmap into a second new one.
         */
        public final Bitmap applySharpen(Activity activity, Bitmap bitmap) {
            // Raise contrast and brightness before sharpening
            ColorMatrix colorMatrix = new ColorMatrix(new float[]{1.2f, 0.0f, 0.0f, 0.0f, 25.0f, 0.0f, 1.2f, 0.0f, 0.0f,
                    25.0f, 0.0f, 0.0f, 1.2f, 0.0f, 25.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
            // With gain 1.2 and offset 25, a channel value of 100 becomes 1.2 × 100 + 25 = 145,
            // and 200 becomes 265, which clamps to 255. The fourth row leaves alpha as it was.
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            Bitmap contrasted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            new Canvas(contrasted).drawBitmap(bitmap, 0.0f, 0.0f, paint);
            Bitmap outBitmap = Bitmap.createBitmap(contrasted.getWidth(), contrasted.getHeight(), contrasted.getConfig());
            RenderScript rs = RenderScript.create(activity);
            ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            Allocation input = Allocation.createFromBitmap(rs, contrasted);
            Allocation output = Allocation.createFromBitmap(rs, outBitmap);
            // The weights sum to 1 (5 − 4), so a flat area of value v stays 5v − 4v = v, while
            // differences from the four neighbours are amplified.
            float[] coefficients = {0.0f, -1.0f, 0.0f, -1.0f, 5.0f, -1.0f, 0.0f, -1.0f, 0.0f};
            script.setCoefficients(coefficients);
            script.setInput(input);
            // Only the output is passed because the input was set with setInput. The output
            // allocation is backed by outBitmap, and copyTo puts the result into that bitmap.
            script.forEach(output);
            output.copyTo(outBitmap);
            rs.destroy();
            input.destroy();
            output.destroy();
            script.destroy();
            return outBitmap;
        }

        public final Bitmap applySepia(Activity context, Bitmap bitmap) {
            RenderScript rs = RenderScript.create(context);
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicColorMatrix script = ScriptIntrinsicColorMatrix.create(rs, Element.U8_4(rs));
            // The fourth entry of each group of four is 0 and the last group is 0, 0, 0, 1, so
            // alpha passes through without mixing with the colour channels.
            Matrix4f matrix4f = new Matrix4f(
                    new float[]{1.2748853f, -0.22851132f, 0.44108868f, 0.0f, 0.32366425f, 0.9551408f, -0.7059358f, 0.0f, -0.6985495f, 0.17337048f, 1.164847f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
            script.setColorMatrix(matrix4f);
            script.forEach(input, output);
            output.copyTo(outBitmap);
            rs.destroy();
            input.destroy();
            output.destroy();
            script.destroy();
            return outBitmap;
        }

        public final Bitmap applyGreyscale(Activity context, Bitmap bitmap) {
            RenderScript rs = RenderScript.create(context);
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicColorMatrix script = ScriptIntrinsicColorMatrix.create(rs, Element.U8_4(rs));
            script.setGreyscale();
            script.forEach(input, output);
            output.copyTo(outBitmap);
            rs.destroy();
            input.destroy();
            output.destroy();
            script.destroy();
            return outBitmap;
        }

        public final Bitmap applyEdgeDetect(Activity context, Bitmap bitmap) {
            RenderScript rs = RenderScript.create(context);
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            script.setInput(input);
            // These weights also sum to 1 (−2 −1 −1 +1 +1 +1 +2), so flat areas keep their value.
            // Because the weights are opposite in sign on either side of the centre along the
            // top-left to bottom-right diagonal, changes in that direction are strengthened.
            float[] kernel = {-2.0f, -1.0f, 0.0f, -1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 2.0f};
            script.setCoefficients(kernel);
            script.forEach(output);
            output.copyTo(outBitmap);
            rs.destroy();
            input.destroy();
            output.destroy();
            script.destroy();
            return outBitmap;
        }

        public final Bitmap applySketch(Activity activity, Bitmap bitmap) {
            // Loads the OpenCV native code, which has to be present before any Mat is built or
            // converted.
            OpenCVLoader.initDebug();
            Mat mat = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC4);
            // Fills the Mat from the bitmap's pixels before any processing.
            Utils.bitmapToMat(bitmap, mat);
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2GRAY);
            // A 5 by 5 median removes isolated noisy pixels, so the threshold does not turn them
            // into stray dots.
            Imgproc.medianBlur(mat, mat, 5);
            // maxValue is 255, the block is 11 by 11 (it must be odd), and 3 is subtracted from the
            // local mean. OpenCV needs an 8-bit single-channel source here.
            Imgproc.adaptiveThreshold(mat, mat, 255.0d, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 11, 3.0d);
            // The size comes from the processed Mat's columns and rows, giving the bitmap width
            // and height. matToBitmap expands the single grey channel into ARGB pixels, so every
            // pixel ends up either black or white.
            Bitmap result = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, result);
            // Frees the Mat's native memory. The returned bitmap already holds its own copy of the
            // pixels.
            mat.release();
            return result;
        }
    }
}
