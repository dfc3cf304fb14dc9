// View accessors of activity_past_monitoring under the names the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.activity_past_monitoring

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vigo.life.android.R

/**
 * Each accessor runs findViewById on every call, with no caching. Call them after setContentView
 * of activity_past_monitoring.
 */
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.rvReports: RecyclerView get() = findViewById(R.id.rvReports)
val Activity.tvCustomerName: TextView get() = findViewById(R.id.tvCustomerName)
val Activity.tvNoReports: TextView get() = findViewById(R.id.tvNoReports)
val Activity.tvPatientId: TextView get() = findViewById(R.id.tvPatientId)
