/*
 * Stand-in for RenderScript's intrinsics under Robolectric (their native runtime does not run
 * on the host JVM; registered in robolectric.properties). The colour matrix and the 3x3
 * convolution are computed on the pixels of the input allocation's bitmap, and copyTo hands
 * the result to the output bitmap.
 */
package robolectric

import android.graphics.Bitmap
import android.graphics.Color
import android.renderscript.Allocation
import android.renderscript.Matrix4f
import android.renderscript.ScriptIntrinsicColorMatrix
import android.renderscript.ScriptIntrinsicConvolve3x3
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

private fun field(owner: Any, cls: Class<*>, name: String): Any? =
    cls.getDeclaredField(name).apply { isAccessible = true }.get(owner)

private fun pixels(allocation: Allocation): Pair<Bitmap, IntArray> {
    val bitmap = (Shadow.extract<ShadowAllocation>(allocation).result
        ?: field(allocation, Allocation::class.java, "mBitmap")) as Bitmap
    val data = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(data, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    return bitmap to data
}

private fun store(allocation: Allocation, width: Int, height: Int, data: IntArray) {
    Shadow.extract<ShadowAllocation>(allocation).result = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888)
}

private fun clamp(v: Float) = v.toInt().coerceIn(0, 255)

@Implements(Allocation::class)
class ShadowAllocation {
    @RealObject
    lateinit var real: Allocation
    var result: Bitmap? = null

    @Implementation
    fun copyTo(bitmap: Bitmap) {
        // An allocation that no shadowed intrinsic wrote leaves the bitmap as it was here, whereas
        // RenderScript's copyTo copies whatever the allocation holds.
        val out = result ?: return
        val data = IntArray(out.width * out.height)
        out.getPixels(data, 0, out.width, 0, 0, out.width, out.height)
        bitmap.setPixels(data, 0, out.width, 0, 0, out.width, out.height)
    }
}

@Implements(ScriptIntrinsicColorMatrix::class)
class ShadowScriptIntrinsicColorMatrix {
    @RealObject
    lateinit var real: ScriptIntrinsicColorMatrix

    /** out = M * in, M column-major as Matrix4f keeps it. */
    @Implementation
    fun forEach(input: Allocation, output: Allocation) {
        // ScriptIntrinsicColorMatrix also adds the vector given by setAdd, but this shadow reads
        // only the matrix.
        val m = (field(real, ScriptIntrinsicColorMatrix::class.java, "mMatrix") as Matrix4f).array
        val (bitmap, data) = pixels(input)
        for (i in data.indices) {
            val c = data[i]
            val v = floatArrayOf(Color.red(c).toFloat(), Color.green(c).toFloat(), Color.blue(c).toFloat(), Color.alpha(c).toFloat())
            fun row(r: Int) = clamp(m[r] * v[0] + m[4 + r] * v[1] + m[8 + r] * v[2] + m[12 + r] * v[3])
            data[i] = Color.argb(row(3), row(0), row(1), row(2))
        }
        store(output, bitmap.width, bitmap.height, data)
    }
}

@Implements(ScriptIntrinsicConvolve3x3::class)
class ShadowScriptIntrinsicConvolve3x3 {
    @RealObject
    lateinit var real: ScriptIntrinsicConvolve3x3

    /** Each channel is the weighted sum of its 3x3 neighbourhood, edges clamped. */
    @Implementation
    fun forEach(output: Allocation) {
        val k = field(real, ScriptIntrinsicConvolve3x3::class.java, "mValues") as FloatArray
        val (bitmap, data) = pixels(field(real, ScriptIntrinsicConvolve3x3::class.java, "mInput") as Allocation)
        val w = bitmap.width
        val h = bitmap.height
        val out = IntArray(data.size)
        for (y in 0 until h) for (x in 0 until w) {
            val sum = FloatArray(4)
            for (j in -1..1) for (i in -1..1) {
                val c = data[(y + j).coerceIn(0, h - 1) * w + (x + i).coerceIn(0, w - 1)]
                val f = k[(j + 1) * 3 + (i + 1)]
                sum[0] += f * Color.red(c); sum[1] += f * Color.green(c); sum[2] += f * Color.blue(c); sum[3] += f * Color.alpha(c)
            }
            out[y * w + x] = Color.argb(clamp(sum[3]), clamp(sum[0]), clamp(sum[1]), clamp(sum[2]))
        }
        store(output, w, h, out)
    }
}
