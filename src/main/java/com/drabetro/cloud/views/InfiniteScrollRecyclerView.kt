/*
 * A horizontal RecyclerView that loops its items and creeps sideways on its own. A self-reposting
 * runnable scrolls scrollStep pixels every pollDelay while the flags allow. A touch down stops it,
 * and the release restarts it. A scroll listener jumps back to position itemCount once the last
 * visible item reaches the wrapped adapter's reset position. The activity's lifecycle pauses and
 * resumes polling. setAdapter must run first, since it wraps the adapter and posts the initial
 * jump.
 */
package com.drabetro.cloud.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class InfiniteScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var infiniteAdapter: InfiniteScrollAdapter<*>? = null
    /**
     * Milliseconds between steps; with scrollStep 2 that is 2 px every 20 ms, roughly 100 px per
     * second, ignoring frame timing.
     */
    private val pollDelay = 20L
    private val scrollStep = 2
    private var autoPolling = false
    private var autoPollEnabled = false
    private var lastTouchX = 0f
    /**
     * Raised during the jump back so neither the listener nor the poll task acts again until the
     * delayed restart clears it.
     */
    private var loadingMore = false
    private var scrollOffset = 0
    /**
     * Count of the caller's own adapter, not the wrapper, used as the position to land on at start
     * and after each jump back.
     */
    private var itemCount = 0

    var autoPollTask = AutoPollTask(this)
    private val lifecycleObserver = LifecycleObserverImpl(this)

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        if (context is FragmentActivity) {
            context.lifecycle.addObserver(lifecycleObserver)
        }

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val lastVisible = lm.findLastVisibleItemPosition()
                // Past the end of the repeated range: jump back and restart polling shortly after
                if (lastVisible >= (infiniteAdapter?.getResetPosition() ?: Int.MAX_VALUE) && !loadingMore) {
                    loadingMore = true
                    stopAutoPoll()
                    lm.scrollToPositionWithOffset(itemCount, 0)
                    scrollOffset = 0

                    postDelayed({
                        startAutoPoll()
                        loadingMore = false
                    }, 100)
                }
            }
        })
    }

    class AutoPollTask(infiniteScrollRecyclerView: InfiniteScrollRecyclerView) : Runnable {
        /**
         * A weak reference lets a still-queued task return early instead of keeping a discarded
         * view reachable.
         */
        private val viewRef = WeakReference(infiniteScrollRecyclerView)

        override fun run() {
            val scrollView = viewRef.get() ?: return
            if (scrollView.autoPolling && scrollView.autoPollEnabled && !scrollView.loadingMore) {
                scrollView.scrollOffset += scrollView.scrollStep
                scrollView.scrollBy(scrollView.scrollStep, 0)
                // Removing before posting keeps at most one pending copy of the task queued on
                // this view.
                scrollView.removeCallbacks(scrollView.autoPollTask)
                scrollView.postDelayed(scrollView.autoPollTask, scrollView.pollDelay)
            }
        }
    }

    fun startAutoPoll() {
        // The early return stops a second call from queueing a second task; this method also sets
        // autoPollEnabled, which release and setAdapter check before restarting.
        if (autoPolling) return
        autoPollEnabled = true
        autoPolling = true
        postDelayed(autoPollTask, pollDelay)
    }

    fun stopAutoPoll() {
        // autoPollEnabled stays true, so a later touch release resumes polling.
        autoPolling = false
        removeCallbacks(autoPollTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? FragmentActivity)?.lifecycle?.addObserver(lifecycleObserver)
    }

    // A discarded view leaves its activity's lifecycle; one attached again joins it once more.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? FragmentActivity)?.lifecycle?.removeObserver(lifecycleObserver)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {
                if (autoPolling) stopAutoPoll()
                lastTouchX = e!!.x
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = (e!!.x - lastTouchX).toInt()
                scrollOffset += dx
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                if (autoPollEnabled) startAutoPoll()

                if (autoPolling) {

                    // When the finger moved, a posted call zeroes scrollOffset; its startAutoPoll
                    // returns early because polling is already on.
                    if (scrollOffset != 0) {
                        post {
                            startAutoPoll()
                            scrollOffset = 0
                        }
                    }

                }
            }
        }
        // Always delegates so RecyclerView's own dragging and flinging still happen.
        return super.onTouchEvent(e)
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        if (adapter == null) {
            super.setAdapter(null)
            infiniteAdapter = null
            itemCount = 0
            stopAutoPoll()
            return
        }

        itemCount = adapter.itemCount
        // With zero or one item, the adapter is used directly and infiniteAdapter stays null, so
        // the listener compares against Int.MAX_VALUE and never jumps.
        if (itemCount <= 1) {
            super.setAdapter(adapter)
            infiniteAdapter = null
            return
        }

        infiniteAdapter = InfiniteScrollAdapter(adapter)
        super.setAdapter(infiniteAdapter)

        if (itemCount > 0) {
            // Posted to run after the new adapter is set; with 5 items the view starts at wrapped
            // position 5.
            post {
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(itemCount, 0)
                if (autoPollEnabled) startAutoPoll()
            }
        }
    }
}
