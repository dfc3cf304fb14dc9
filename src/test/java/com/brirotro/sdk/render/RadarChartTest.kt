/*
 * Draws a filled radar chart of one data set into a 200 by 200 bitmap. Under legacy graphics,
 * Robolectric's shadow canvas records each path and its paint. The first test checks the paints
 * and the outline's vertices. The second checks the label steps the axis renderer picks for the
 * range 0 to 100.
 */
package com.brirotro.sdk.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.brirotro.sdk.chartutil.ViewPortHandler
import com.brirotro.sdk.radar.RadarDataSet
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarEntry
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class RadarChartTest {

    /**
     * Builds one filled set with alpha 100 and lays the chart out at 200 by 200, which puts the
     * centre at (100, 100) for the geometry checked below.
     */
    private fun chartOf(vararg values: Float): Pair<RadarChart, RadarDataSet> {
        val set = RadarDataSet(values.map { RadarEntry(it) }, "hr").apply {
            isFilled = true
            setFillColor(Color.RED)
            setFillAlpha(100)
        }
        val chart = RadarChart(RuntimeEnvironment.getApplication())
        chart.setData(RadarData(set))
        // Without layout the chart would have no size to draw into.
        chart.layout(0, 0, 200, 200)
        return chart to set
    }

    @Test
    fun drawsEachEntryOnItsSpokeAtItsValue() {
        val (chart, _) = chartOf(1f, 2f, 3f)
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        chart.draw(canvas)

        // Fill, then outline, of the one data set; the radius is 90% of half the view for the top value (3).
        val shadow = shadowOf(canvas)
        assertEquals(2, shadow.pathPaintHistoryCount)
        assertEquals(Paint.Style.FILL, shadow.getDrawnPathPaint(0).style)
        assertEquals(100, shadow.getDrawnPathPaint(0).alpha)
        assertEquals(Paint.Style.STROKE, shadow.getDrawnPathPaint(1).style)
        // Only the first three points, one per entry, are compared.
        val points = shadowOf(shadow.getDrawnPath(1)).points.take(3)
        // Spoke 0 points up (270 degrees), then every 120 degrees clockwise; 30 px per unit.
        val expected = floatArrayOf(100f, 70f, 100f + 60f * 0.8660254f, 130f, 100f - 90f * 0.8660254f, 145f)
        assertArrayEquals(expected, points.flatMap { listOf(it.x, it.y) }.toFloatArray(), 0.01f)
    }

    @Test
    fun axisLabelsAreRoundStepsCoveringTheRange() {
        val (chart, _) = chartOf(10f, 100f)
        val axis = YAxis()
        // The renderer writes its computed entries, label count and maximum into the YAxis passed
        // in, which is what the asserts below read.
        val renderer = RadarAxisRenderer(ViewPortHandler(), axis, chart)
        renderer.computeAxisValues(0f, 100f)

        // 100 / 6 labels rounds to a step of 20; the entries run one step past the last multiple.
        assertEquals(7, axis.labelCount)
        assertArrayEquals(floatArrayOf(0f, 20f, 40f, 60f, 80f, 100f, 120f), axis.entries, 0f)
        assertEquals(120f, axis.axisMaximum, 0f)
        // Labels are formatted without decimals, so the entry 40f shows as "40".
        assertEquals("40", axis.getFormattedLabel(2))
    }
}
