// View accessors of fragment_ecg_rendering under the names the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.fragment_ecg_rendering

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import vigo.life.android.R

/**
 * Each accessor runs a new findViewById on the fragment's view at every read, so it throws
 * IllegalStateException before onCreateView returns or after the view is destroyed.
 */
val Fragment.btnLogSymptoms: AppCompatButton get() = requireView().findViewById(R.id.btnLogSymptoms)
val Fragment.ecgView: FrameLayout get() = requireView().findViewById(R.id.ecgView)
val Fragment.ivConnectingImage: ImageView get() = requireView().findViewById(R.id.ivConnectingImage)
val Fragment.heartImage: ImageView get() = requireView().findViewById(R.id.heartImage)
/**
 * initPatchSetup, leadOffBtn and startSampling are typed AppCompatButton, so the layout must hold
 * that class or a subclass under these IDs, or the read throws ClassCastException.
 */
val Fragment.initPatchSetup: AppCompatButton get() = requireView().findViewById(R.id.initPatchSetup)
val Fragment.ivBatteryImage: ImageView get() = requireView().findViewById(R.id.ivBatteryImage)
val Fragment.ivBluetoothImage: ImageView get() = requireView().findViewById(R.id.ivBluetoothImage)
val Fragment.ivReplaceDevice: ImageView get() = requireView().findViewById(R.id.ivReplaceDevice)
val Fragment.ivVitalDeviceImage: ImageView get() = requireView().findViewById(R.id.ivVitalDeviceImage)
val Fragment.leadOffBtn: AppCompatButton get() = requireView().findViewById(R.id.leadOffBtn)
/**
 * An ID missing from the layout makes findViewById return null, which fails at the read because
 * these accessors are declared non-null.
 */
val Fragment.llMonitoringView: LinearLayout get() = requireView().findViewById(R.id.llMonitoringView)
val Fragment.llRemovePatchOption: LinearLayout get() = requireView().findViewById(R.id.llRemovePatchOption)
val Fragment.llRemovingEcgPatch: LinearLayout get() = requireView().findViewById(R.id.llRemovingEcgPatch)
val Fragment.removeAndStoringImage: ImageView get() = requireView().findViewById(R.id.removeAndStoringImage)
val Fragment.rlBluetoothOff: RelativeLayout get() = requireView().findViewById(R.id.rlBluetoothOff)
/**
 * Reading the same accessor several times repeats the search of the view tree, so callers can keep
 * the result in a local.
 */
val Fragment.rlConnectingLoader: RelativeLayout get() = requireView().findViewById(R.id.rlConnectingLoader)
val Fragment.rlShowUploadCloudUI: RelativeLayout get() = requireView().findViewById(R.id.rlShowUploadCloudUI)
val Fragment.startSampling: AppCompatButton get() = requireView().findViewById(R.id.startSampling)
val Fragment.tvDisclaimer: TextView get() = requireView().findViewById(R.id.tvDisclaimer)
val Fragment.tvVitalMessage: TextView get() = requireView().findViewById(R.id.tvVitalMessage)
/**
 * The battery, ECG and heart-rate text views are found again at each read, like the others, so
 * they always reflect the current view rather than a cached one.
 */
val Fragment.txtDeviceBattery: TextView get() = requireView().findViewById(R.id.txtDeviceBattery)
val Fragment.txtEcg: TextView get() = requireView().findViewById(R.id.txtEcg)
val Fragment.txtHr: TextView get() = requireView().findViewById(R.id.txtHr)
val Fragment.txtHrLabel: TextView get() = requireView().findViewById(R.id.txtHrLabel)
