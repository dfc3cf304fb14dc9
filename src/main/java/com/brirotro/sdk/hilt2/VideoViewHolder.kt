/*
 * Looks up one video row's title text, content icon, type image and card container once, when the
 * holder is made. VideoListAdapter can then bind them without searching the view again.
 */
package com.brirotro.sdk.hilt2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.ViewIds

class VideoViewHolder(view: View): RecyclerView.ViewHolder(view) {
     val titleText: TextView = view.findViewById<TextView>(ViewIds.Ids.contentDesc)
     val contentIcon: AppCompatImageView = view.findViewById<AppCompatImageView>(ViewIds.Ids.contentIcon)
     val imageType: ImageView = view.findViewById<ImageView>(ViewIds.Ids.image_type)
     val cardView: CardView = view.findViewById<CardView>(ViewIds.Ids.card_view)

}
