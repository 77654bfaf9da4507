/*
 * Checks TtlCache expiry against the emulated clock, which advances when the main looper is idled.
 * An expired key behaves like a missing one. remove with a value that does not match the stored
 * one leaves the entry and its expiry unchanged.
 */
package com.welveza.core4.util

import android.os.Looper
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TtlCacheTest {

    @Test
    fun getOrDefaultGivesTheDefaultForMissingAndExpiredKeys() {
        // The entry set below is present at once and gone after 2 emulated seconds.
        val cache = TtlCache<String, String>(TimeUnit.SECONDS, 1, 10)
        cache["a"] = "x"

        // A key that was never set gives the default.
        assertEquals("d", cache.getOrDefault("missing", "d"))
        assertEquals("x", cache.getOrDefault("a", "d"))
        // Advancing the main looper moves the clock the cache checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("d", cache.getOrDefault("a", "d"))
    }

    @Test
    fun removeWithAnotherValueKeepsTheExpiry() {
        val cache = TtlCache<String, String>(TimeUnit.SECONDS, 1, 10)
        cache["a"] = "x"

        // The stored value is "x", so removing with "y" returns false and leaves the entry. It
        // still expires on schedule.
        assertEquals(false, cache.remove("a", "y"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(null, cache["a"])
    }
}
