package com.drabetro.cloud.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the items of [adapter] in their order, [rounds] times over; the wrapped adapter makes,
 * types and binds every view at its own position.
 */
class InfiniteScrollAdapter<VH : RecyclerView.ViewHolder>(private val adapter: RecyclerView.Adapter<VH>) :
    RecyclerView.Adapter<VH>() {

    private val rounds = 1000

    override fun getItemCount() = adapter.itemCount * rounds

    override fun getItemViewType(position: Int) = adapter.getItemViewType(position % adapter.itemCount)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = adapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) =
        adapter.onBindViewHolder(holder, position % adapter.itemCount)

    /**
     * The start of the last round: the list goes on past it, and it lies far enough beyond the
     * start position (one round in) that no screen shows both.
     */
    fun getResetPosition() = itemCount - adapter.itemCount
}
