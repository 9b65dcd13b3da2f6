/*
 * Sets up a test activity whose only content is an InfiniteScrollRecyclerView given five labels, A
 * to E, through LabelAdapter, and lets tests read back what is visible. labelsOnScreen keeps only
 * children that overlap the view's horizontal span, so a partly visible card counts. It orders
 * those children by their left edge.
 */
package com.drabetro.cloud.views

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

/** The example app: an activity that shows a carousel of labelled cards. */
class ExampleActivity : FragmentActivity() {
    lateinit var carousel: InfiniteScrollRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        carousel = InfiniteScrollRecyclerView(this)
        carousel.adapter = LabelAdapter(listOf("A", "B", "C", "D", "E"))
        setContentView(carousel)
    }

    /** The labels on screen, left to right. */
    fun labelsOnScreen() = (0 until carousel.childCount).map { carousel.getChildAt(it) as TextView }
        .filter { it.right > 0 && it.left < carousel.width }.sortedBy { it.left }.map { it.text.toString() }
}

/** Cards 100 px wide, each showing one label. */
class LabelAdapter(private val labels: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = labels.size

    /**
     * Fixed 100 x 100 px layout params give every card the same width, which the tests' card
     * counts and 200 px scroll distances rely on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = labels[position]
    }
}
