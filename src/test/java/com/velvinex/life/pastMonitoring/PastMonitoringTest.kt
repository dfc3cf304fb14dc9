package com.velvinex.life.pastMonitoring

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.control.AppKeys
import com.peel.prefs.SharedPrefs
import com.velvinex.life.StandInHost
import com.velvinex.life.StandInServerTest
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.home.menu.PdfViewActivity
import com.velvinex.life.pastMonitoring.view.PastMonitoringActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vigo.life.android.R

/** Past monitorings list the signed-in patient's case reports from the patient server and open one's PDF. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class PastMonitoringTest : StandInServerTest() {
    @Test
    fun listsTheCaseReportsAndOpensTheTappedOnesPdf() {
        StandInHost.prepareDevice()
        StandInHost.signIn(server!!, "PT1001")

        val screen = Robolectric.buildActivity(PastMonitoringActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvReports)
        // Polls for the first bound row. Each pass advances the main looper's clock by 100 ms and
        // sleeps 10 ms of real time. After 20 s of real time the loop just ends without failing,
        // and the assertions below report the problem.
        val deadline = System.currentTimeMillis() + 20_000
        while (list.findViewHolderForAdapterPosition(0) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertEquals(1, list.adapter!!.itemCount)
        // The row is read by child position: child 0 holds the case-number text and child 1 takes
        // the click, so reordering the row layout breaks these lookups.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup
        assertEquals("CN-0001", (row.getChildAt(0) as TextView).text.toString())

        row.getChildAt(1).performClick()
        // nextStartedActivity hands back the intent recorded by the click and removes it from the
        // shadow's queue, so a second call would not see it again.
        val pdf = shadowOf(screen).nextStartedActivity
        assertEquals(PdfViewActivity::class.java.name, pdf.component?.className)
        assertEquals("https://reports.example/CN-0001.pdf", pdf.getStringExtra("uri"))
        assertEquals("CN-0001", pdf.getStringExtra("caseNumber"))
        assertEquals("1765080000000", pdf.getStringExtra("reportId"))
        assertEquals(screen.getString(R.string.view_report), pdf.getStringExtra("reportTitle"))
        // The case screen shows its "report reviewed" message once the PDF is dismissed.
        assertEquals(true, SharedPrefs.get(AppKeys.AFTER_REPORT_REVIEW_PDF_DISMISS_MSG))
    }
}
