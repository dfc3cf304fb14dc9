/*
 * Builds the layout in code, downloads the URL on a background thread into a cache file, and posts
 * the outcome to the main looper. onDownloaded loads the file into PDFView and shows the first
 * page, or logs the error and shows a toast. The two buttons page through showPage, which ignores
 * indexes outside the loaded range and keeps the counter text in step.
 */
package com.velvinex.life.home.menu

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.brinerio.analytics.EventsUtils
import com.brinerio.utils.AppLogUtilities
import com.github.barteksc.pdfviewer.PDFView
import com.velvinex.life.common.BaseActivity
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * Shows a PDF (a case report or a PDF content item): the "uri" extra is downloaded to the cache and
 * shown a page at a time under the "reportTitle" extra; "reportId" / "caseNumber" name the cached
 * file.
 */
class PdfViewActivity : BaseActivity() {

    private lateinit var pdfView: PDFView
    private lateinit var pageText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.getStringExtra("uri")
        val title = intent.getStringExtra("reportTitle")
        // reportId wins over caseNumber; the same name overwrites the cached file each time it
        // opens.
        val name = intent.getStringExtra("reportId") ?: intent.getStringExtra("caseNumber") ?: "document"

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(this).apply { text = title })
        pageText = TextView(this)
        root.addView(pageText)
        val buttons = LinearLayout(this)
        // The listeners read pdfView only when clicked, after it is assigned below.
        buttons.addView(Button(this).apply { text = "<"; setOnClickListener { showPage(pdfView.currentPage - 1) } })
        buttons.addView(Button(this).apply { text = ">"; setOnClickListener { showPage(pdfView.currentPage + 1) } })
        root.addView(buttons)
        pdfView = PDFView(this)
        // Height 0 with weight 1 lets the viewer fill the space left below the controls.
        root.addView(pdfView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        EventsUtils.sendEventWithTwoKeyValues("UserOpenedPdf", "pdfTitle", title.orEmpty(), "pdfUrl", uri.orEmpty())
        // An empty or missing uri leaves just the title shown and starts no download.
        if (uri.isNullOrEmpty()) {
            Toast.makeText(this, "No document to show", Toast.LENGTH_SHORT).show()
            return
        }
        configureSdk(this)
        val file = File(cacheDir, "$name.pdf")
        val main = Handler(Looper.getMainLooper())
        // Each opening makes its own single-thread executor.
        Executors.newSingleThreadExecutor().execute {
            val error = runCatching {
                URL(uri).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            }.exceptionOrNull()
            // Posted to the main looper because view calls must run on the UI thread.
            main.post { onDownloaded(file, error) }
        }
    }

    private fun onDownloaded(file: File, error: Throwable?) {
        hideProgressDialog()
        // The progress dialog is hidden first; if the activity is finishing, the result is
        // dropped.
        if (isFinishing) return
        try {
            // Rethrown so download and load errors share one handler.
            if (error != null) throw error
            pdfView.load(file)
            showPage(0)
        } catch (e: Exception) {
            AppLogUtilities.logE("PdfViewActivity failed to open the document " + e.message)
            Toast.makeText(this, "Failed to open the document", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showPage(page: Int) {
        // pageCount is 0 before a load, so every index is rejected; with 3 pages, -1 and 3 are
        // ignored.
        if (page < 0 || page >= pdfView.pageCount) return
        pdfView.jumpTo(page)
        // Shown 1-based: index 2 of 3 pages reads "3 / 3".
        pageText.text = "${page + 1} / ${pdfView.pageCount}"
    }

    override fun onDestroy() {
        // Frees the viewer's rendering resources before the activity goes.
        pdfView.recycle()
        super.onDestroy()
    }
}
