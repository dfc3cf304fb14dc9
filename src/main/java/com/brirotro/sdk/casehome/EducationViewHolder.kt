/*
 * Looks up the three views of one education row once, so that EducationCarouselAdapter can set the
 * title, the content image and the type icon on each bind without searching the view tree again.
 */
package com.brirotro.sdk.casehome

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.ViewIds

class EducationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(ViewIds.Ids.education_title)
    val iconView: AppCompatImageView = view.findViewById(ViewIds.Ids.education_image)
    val thumbnailView: ImageView = view.findViewById(ViewIds.Ids.education_type_icon)
}
