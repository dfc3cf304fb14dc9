/*
 * Shows a list of education items in a RecyclerView and opens a matching viewer when a row is
 * tapped. onCreateViewHolder inflates the same layout for every row and wraps it in an
 * EducationViewHolder. onBindViewHolder fills in the title, the decoded content image and an icon
 * chosen by the item's type string, then attaches a click handler. openItem picks the target
 * screen by the same type string and starts it with the item's desc and title as extras. The
 * adapter reads the shared list by position at both bind time and click time, so any change to
 * that list has to be reported to the adapter.
 */
package com.brirotro.sdk.casehome

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.home.menu.PdfViewActivity
import com.velvinex.life.home.view.ImageActivity
import com.velvinex.life.home.view.VideoPlayerFragment
import com.velvinex.life.home.view.WebViewActivity
import com.brinerio.models.EducationCarouselModel
import com.brirotro.sdk.util4.UiHelper
import vigo.life.android.R

class EducationCarouselAdapter(
    val context: Context,
    val list: ArrayList<EducationCarouselModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the only type strings the adapter recognises, and they are matched against
     * EducationCarouselModel.type with exact, case-sensitive ==.
     */
    companion object {
        const val TYPE_TEXT_IMAGE = "TEXT_IMAGE"
        const val TYPE_VIDEO = "VIDEO"
        const val TYPE_PDF = "PDF"
        const val TYPE_HTML = "HTML"
    }

    /**
     * viewType is ignored, because every item type shares one row layout and only the bound icon
     * differs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.patient_education_list_item,
            parent,
            false
        )
        return EducationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as EducationViewHolder).run {
            titleView.text = list[position].title
            iconView.setImageBitmap(
                UiHelper.Helper.decodeContentImage(
                    list[position].contentImage
                )
            )
            // The lambda captures the position at bind time, and openItem looks up list[position]
            // again when the row is tapped.
            holder.itemView.setOnClickListener { openItem(position, it) }

            // A type that matches none of these four strings sets no image on thumbnailView.
            if (list[position].type == TYPE_TEXT_IMAGE) {
                thumbnailView.setImageResource(R.drawable.ic_image)
            } else if (list[position].type == TYPE_VIDEO) {
                thumbnailView.setImageResource(R.drawable.ic_video)
            } else if (list[position].type == TYPE_HTML) {
                thumbnailView.setImageResource(R.drawable.web_link_svg)
            } else if (list[position].type == TYPE_PDF) {
                thumbnailView.setImageResource(R.drawable.ic_pdf)
            }
        }
    }


    private fun openItem(position: Int, view: View) {
        // The target is chosen like this: VIDEO goes to VideoPlayerFragment, HTML goes to
        // WebViewActivity and PDF goes to PdfViewActivity. Anything else, including TEXT_IMAGE or
        // an unknown type, goes to ImageActivity.
        val intent = if (list[position].type == TYPE_VIDEO) {
            Intent(context, VideoPlayerFragment::class.java)
        } else if (list[position].type == TYPE_HTML) {
            Intent(context, WebViewActivity::class.java)
        } else {
            if (list[position].type == TYPE_PDF) Intent(context, PdfViewActivity::class.java)
            else Intent(context, ImageActivity::class.java)
        }

        // NEW_TASK lets startActivity succeed when context is not an Activity, for example an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Every target receives the item's desc under "uri" and its title under "reportTitle".
        intent.putExtra("uri", list[position].desc)
        intent.putExtra("reportTitle", list[position].title)
        if (list[position].type == TYPE_PDF) {
            intent.putExtra("reportTitle", list[position].title)
        }
        context.startActivity(intent)
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
