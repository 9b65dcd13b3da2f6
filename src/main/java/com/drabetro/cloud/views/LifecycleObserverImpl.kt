/*
 * Ties auto-scrolling to the host activity's lifecycle, stopping on pause and starting on resume,
 * through a weak reference so that a discarded view is not kept reachable.
 */
package com.drabetro.cloud.views

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference

class LifecycleObserverImpl(infiniteScrollRecyclerView: InfiniteScrollRecyclerView) :
    LifecycleObserver {
    private val viewRef = WeakReference(infiniteScrollRecyclerView)

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        viewRef.get()?.stopAutoPoll()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        viewRef.get()?.startAutoPoll()
    }
}
