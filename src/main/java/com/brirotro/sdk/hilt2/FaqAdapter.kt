/*
 * Shows a list of question-and-answer rows, and tapping a row opens or closes its answer.
 * onCreateViewHolder inflates each row, and FaqViewHolder finds that row's views. onBindViewHolder
 * fills in the texts and applies the row's open state. The set of expanded positions is the shared
 * state: clicks add or remove a position, and every later bind reads it back.
 */
package com.brirotro.sdk.hilt2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.models.QuesAndAns
import vigo.life.android.R

open class FaqAdapter(private var items:ArrayList<QuesAndAns>?)
    : RecyclerView.Adapter<FaqViewHolder>() {

    /**
     * Adapter positions whose answer is shown. Since this is a set, each position is stored at
     * most once.
     */
    private val expandedPositions = HashSet<Int>()

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        //now we will set the texts
        holder.questionText.text = items!!.get(position).question
        holder.answerText.text = items!!.get(position).answer
        // Recycled holders keep their old visibility, so each bind sets the answer and arrow from
        // the set instead of trusting the view.
        val isOpen = expandedPositions.contains(position)
        holder.answerText.visibility = if (isOpen) View.VISIBLE else View.GONE
        holder.dropDownButton.setImageResource(if (isOpen) R.drawable.faq_up else R.drawable.faq_down)
        holder.itemView.setOnClickListener{
            // The position is read when the click happens, not taken from the bind, so the toggle
            // follows the row if it has moved.
            val pos = holder.adapterPosition
            val expanded = expandedPositions.contains(pos)
            if(expanded)
            {
                //we have to collapse the view.
                holder.answerText.visibility = View.GONE
                holder.dropDownButton.setImageResource(R.drawable.faq_down)
                expandedPositions.remove(pos)
            }
            else
            {
                //expand the view.
                holder.answerText.visibility = View.VISIBLE
                holder.dropDownButton.setImageResource(R.drawable.faq_up)
                expandedPositions.add(pos)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ques_ans_item, parent, false)
        return FaqViewHolder(view);
    }
}
