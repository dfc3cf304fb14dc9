/*
 * Shows a list of video entries. Each row has a title and an image decoded from the item's content
 * image data. Tapping a row starts an intent that carries the item's desc as "uri" and its title
 * as "reportTitle". Rows are VideoViewHolder instances over the video_list_item layout.
 */
package com.brirotro.sdk.hilt2

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.home.view.VideoPlayerFragment
import com.brinerio.models.EducationCarouselModel
import com.brirotro.sdk.util4.UiHelper
import vigo.life.android.R

class VideoListAdapter(val context: Context, val items:ArrayList<EducationCarouselModel>):
        RecyclerView.Adapter<VideoViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.titleText.text = items[position].title
        // The background is set on every bind so that recycled rows all look the same.
        holder.cardView.setBackgroundResource(R.drawable.card_view_bg)
        holder.contentIcon.setImageBitmap(UiHelper.Helper.decodeContentImage(items[position].contentImage))

        holder.itemView.setOnClickListener{
            val intent = Intent(context,VideoPlayerFragment::class.java)
            // This flag is required to start an activity from a context that may not be an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("uri",items[position].desc)
            intent.putExtra("reportTitle",items[position].title)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.video_list_item,parent,false)
        return VideoViewHolder(view)
    }
}
