/*
 * Drives the example activity under Robolectric to check the carousel. The tests cover item order
 * across the wrap point, steady auto-scroll with its stop and start calls, a finger holding and
 * releasing the scroll, pausing with the activity, and clearing or setting a one-item adapter. One
 * scroll listener adds up horizontal offsets in moved. movedIn zeroes that sum before advancing
 * the main looper, so each reading covers only its own interval.
 */
package com.drabetro.cloud.views

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InfiniteScrollRecyclerViewTest {
    /**
     * The controller is kept, not just the activity, so a test can pause and resume it.
     */
    private val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup()
    private val view = activity.get().carousel
    private var moved = 0

    init {
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                moved += dx
            }
        })
    }

    /** Runs the main looper for [ms] and gives how far the content moved meanwhile. */
    private fun movedIn(ms: Long): Int {
        moved = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return moved
    }

    private fun touch(action: Int, x: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50f, 0))

    @Test
    fun loopsThroughTheItemsInOrder() {
        view.stopAutoPoll()
        movedIn(50)
        assertEquals(listOf("A", "B", "C", "D"), activity.get().labelsOnScreen())
        assertEquals(0, view.getChildAt(0).left)
        // With five labels getResetPosition is 4995, so this targets 4994, and 4994 % 5 = 4 puts E
        // first, one card before the last round.
        view.scrollToPosition((view.adapter as InfiniteScrollAdapter<*>).getResetPosition() - 1)
        movedIn(50)
        view.scrollBy(200, 0)
        movedIn(50)
        assertEquals(listOf("A", "B", "C", "D"), activity.get().labelsOnScreen())
        assertEquals(0, view.getChildAt(0).left)
    }

    @Test
    fun autoScrollsAtOneSpeed() {
        val speed = movedIn(1000)
        assertTrue(speed > 0)
        view.stopAutoPoll()
        assertEquals(0, movedIn(1000))
        view.startAutoPoll()
        // A second start call must not add a second scroller, so the rate must match the first
        // reading.
        view.startAutoPoll()
        assertEquals(speed, movedIn(1000))
    }

    @Test
    fun aFingerStopsTheScrollAndLiftingItStartsIt() {
        touch(MotionEvent.ACTION_DOWN, 200f)
        assertEquals(0, movedIn(500))
        touch(MotionEvent.ACTION_MOVE, 100f)
        // Checked before any idling, so the 100 px drag itself must have scrolled the content.
        assertTrue(moved > 0)
        assertEquals(0, movedIn(500))
        touch(MotionEvent.ACTION_UP, 100f)
        assertTrue(movedIn(1000) > 0)
    }

    @Test
    fun pausesAndResumesWithTheActivity() {
        activity.pause()
        assertEquals(0, movedIn(1000))
        activity.resume()
        assertTrue(movedIn(1000) > 0)
    }

    @Test
    fun clearsAndShowsShortListsUnwrapped() {
        view.adapter = null
        movedIn(50)
        assertEquals(0, view.childCount)
        // Duration.ZERO here means nothing is left queued on the main looper, so clearing the
        // adapter must leave no pending task.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        val one = LabelAdapter(listOf("A"))
        view.adapter = one
        assertSame(one, view.adapter)
        movedIn(50)
        assertEquals(listOf("A"), activity.get().labelsOnScreen())
    }
}
