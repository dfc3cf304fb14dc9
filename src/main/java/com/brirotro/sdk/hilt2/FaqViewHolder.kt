/*
 * Holds one FAQ row's question text, answer text and arrow image. They are looked up by id once,
 * when the holder is made, so each bind reuses them.
 */
package com.brirotro.sdk.hilt2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.ViewIds

class FaqViewHolder(view: View) :RecyclerView.ViewHolder(view){
    val questionText: TextView = view.findViewById<TextView>(ViewIds.Ids.questionTxt)
    val answerText: TextView = view.findViewById<TextView>(ViewIds.Ids.ansTxt)
    val dropDownButton: ImageView = view.findViewById<ImageView>(ViewIds.Ids.dropDownBtn)
}
