/*
 * Inflates the app's layouts with its theme outside any activity and checks that the ids the
 * screens look up exist with the view types they are used as. The first test walks an id-to-class
 * table for fragment_ecg_rendering, then checks that the repeated step layout has its point text.
 * The second test attaches disconnect_popup to an activity, then measures it before and after
 * flipping two constraint Groups. Both tests go through the same themed inflater.
 */
package com.velvinex.life.home.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.Group
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vigo.life.android.R

@RunWith(RobolectricTestRunner::class)
class ScreenLayoutsTest {
    /**
     * The theme wrapper lets layouts that refer to theme attributes resolve them when inflated.
     */
    private val inflater = LayoutInflater.from(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_VigoLife)
    )

    /**
     * The throwaway FrameLayout parent lets the root's layout_ attributes become layout params;
     * attachToRoot false returns the root itself, not the parent.
     */
    private fun inflate(layout: Int): View = inflater.inflate(layout, FrameLayout(inflater.context), false)

    /** Every view EcgRenderingScreen reaches by name, with the type it uses it as. */
    @Test
    fun ecgRenderingHoldsTheViewsTheScreenUses() {
        val root = inflate(R.layout.fragment_ecg_rendering)
        // isInstance also accepts subclasses, so a MaterialButton passes as a Button, and any
        // layout passes for ecgView.
        val expected = mapOf(
            R.id.btnLogSymptoms to Button::class.java, R.id.startSampling to Button::class.java,
            R.id.leadOffBtn to Button::class.java, R.id.initPatchSetup to Button::class.java,
            R.id.ecgView to ViewGroup::class.java, R.id.heartImage to ImageView::class.java,
            R.id.ivBatteryImage to ImageView::class.java, R.id.ivBluetoothImage to ImageView::class.java,
            R.id.ivReplaceDevice to ImageView::class.java, R.id.ivVitalDeviceImage to ImageView::class.java,
            R.id.removeAndStoringImage to ImageView::class.java,
            R.id.llMonitoringView to LinearLayout::class.java, R.id.llRemovePatchOption to LinearLayout::class.java,
            R.id.llRemovingEcgPatch to LinearLayout::class.java, R.id.rlBluetoothOff to RelativeLayout::class.java,
            R.id.rlConnectingLoader to RelativeLayout::class.java, R.id.rlShowUploadCloudUI to RelativeLayout::class.java,
            R.id.tvDisclaimer to TextView::class.java, R.id.tvVitalMessage to TextView::class.java,
            R.id.txtDeviceBattery to TextView::class.java, R.id.txtEcg to TextView::class.java,
            R.id.txtHr to TextView::class.java, R.id.txtHrLabel to TextView::class.java,
        )
        for ((id, type) in expected) {
            val view = root.findViewById<View>(id)
            val name = root.resources.getResourceEntryName(id)
            // findViewById returns null for a missing id, and isInstance(null) is false, so a
            // missing view and a wrong type fail with the same message, named by the id's entry
            // name.
            assertTrue("$name missing or not a ${type.simpleName}", type.isInstance(view))
        }
        // The remove-patch steps are added one by one from inflate_ecg_points through its "point" text.
        val step = inflater.inflate(R.layout.inflate_ecg_points, null)
        assertTrue(step.findViewById<View>(com.velvinex.life.R.id.point) is TextView)
    }

    /** ReplaceDeviceDialog switches between its three states only through the groups. */
    @Test
    fun replaceDeviceGroupsSwitchTheDialogStates() {
        val root = inflate(R.layout.disconnect_popup) as ViewGroup
        // Groups apply their visibility once attached, as in the shown dialog.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(root)
        // The three buttons are expected to follow group_options.
        val options = listOf(R.id.btn_replace_device, R.id.btn_disconnect_device, R.id.btn_cancel)
        // Measuring is what makes a ConstraintLayout push each Group's visibility onto the views
        // it references, so each state change is followed by layOut().
        fun layOut() = root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST)
        )
        layOut()
        options.forEach { assertEquals(View.VISIBLE, root.findViewById<View>(it).visibility) }
        // Starting state: options shown, upload spinner hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.iv_uploading).visibility)

        // Switches to the uploading state purely through the two groups; no member view is touched
        // directly.
        root.findViewById<Group>(R.id.group_options).visibility = View.GONE
        root.findViewById<Group>(R.id.group_uploading).visibility = View.VISIBLE
        layOut()
        options.forEach { assertEquals(View.GONE, root.findViewById<View>(it).visibility) }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_uploading).visibility)
    }
}
