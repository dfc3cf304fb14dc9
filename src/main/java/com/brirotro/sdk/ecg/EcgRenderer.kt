package com.brirotro.sdk.ecg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.ViewGroup
import com.brinerio.models.Device
import com.brinerio.models.EcgSampleData
import com.brirotro.sdk.model.common.DataType

/**
 * Live ECG trace of one patch, drawn as a sweeping line into the screen's ecgView container: the
 * samples of each EcgSampleData (its millivolt values, or the raw values divided by the
 * magnification) are appended, the oldest scroll out once the view is full. While inactive or
 * with the lead off the trace is drawn grey.
 */
class EcgRenderer(context: Context, val device: Device, private val container: ViewGroup) : View(context) {

    private val samples = ArrayDeque<Float>()
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f }
    private var active = true
    private var leadOn = true
    private var speed = 1
    private var autoScale = false

    init {
        // The renderer adds itself to the container when it is created, and release removes it
        // again.
        container.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.visibility = View.VISIBLE
    }

    /** Active (coloured trace) or inactive (grey). */
    fun setActive(active: Boolean) {
        this.active = active
        invalidate()
    }

    /** Pixels per sample, at least 1. */
    fun setSpeed(pixelsPerSample: Int) {
        speed = pixelsPerSample.coerceAtLeast(1)
        invalidate()
    }

    /** Scale the trace to the range of the samples shown instead of a fixed ±2 mV. */
    fun setAutoScale(autoScale: Boolean) {
        this.autoScale = autoScale
        invalidate()
    }

    fun setLeadOn(leadOn: Boolean) {
        this.leadOn = leadOn
        invalidate()
    }

    /** Removes the trace shown so far. */
    fun clear() {
        samples.clear()
        invalidate()
    }

    fun addSamples(data: EcgSampleData) {
        val values: FloatArray = when (val mv = data.extras[DataType.DataKey.ecgInMillivolt]) {
            is FloatArray -> mv
            else -> {
                // Data with neither millivolt nor raw ECG values is skipped, and the trace is left
                // as it was.
                val raw = data.extras[DataType.DataKey.ecg] as? IntArray ?: return
                // A missing, non-numeric or non-positive magnification counts as 1, so raw values
                // are never divided by zero.
                val magnification = (data.extras[DataType.DataKey.magnification] as? Number)?.toFloat()?.takeIf { it > 0 } ?: 1f
                FloatArray(raw.size) { raw[it] / magnification }
            }
        }
        values.forEach { samples.addLast(it) }
        // One sample per speed pixels, plus one so the line reaches the right edge. Width 1080 at
        // speed 3 keeps 361 samples; before layout the width is 0, so 2 are kept.
        val capacity = (width / speed).coerceAtLeast(1) + 1
        while (samples.size > capacity) samples.removeFirst()
        // postInvalidate, because the samples may arrive off the main thread.
        postInvalidate()
    }

    /** Takes the trace out of the screen. */
    fun release() {
        samples.clear()
        container.removeView(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (samples.isEmpty()) return
        paint.color = if (active && leadOn) Color.rgb(0x2E, 0x7D, 0x32) else Color.GRAY
        val low = if (autoScale) samples.min() else -2f
        val high = if (autoScale) samples.max() else 2f
        // A flat trace under auto-scale has a zero range, and dividing by it fails; a range of 1
        // draws it as a line instead.
        val range = (high - low).takeIf { it > 0f } ?: 1f
        path.reset()
        samples.forEachIndexed { i, value ->
            val x = (i * speed).toFloat()
            // Screen y grows downwards, so low sits at the bottom. With ±2 mV and a height of 400,
            // 1 mV is drawn at y = 400 - 3/4 * 400 = 100.
            val y = height - (value - low) / range * height
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
