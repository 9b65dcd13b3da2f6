/*
 * Builds the example activity under Robolectric, then advances the main looper one simulated
 * second at a time for eight seconds and prints the labels on screen after each step.
 */
package com.drabetro.cloud.views

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the example app for eight seconds: mvn -q test -Dtest=CarouselExample */
@RunWith(RobolectricTestRunner::class)
class CarouselExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        for (second in 1..8) {
            // idleFor runs every main-looper task due within that simulated second, without real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            println("$second s: ${activity.labelsOnScreen()}")
        }
    }
}
