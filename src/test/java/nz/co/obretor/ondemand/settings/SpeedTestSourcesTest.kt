/*
 * Checks which sources the speed test picks. Url and size pairs are serialised with Gson into the
 * SpeedTest model, and the picks are read back as url:size strings.
 */
package nz.co.obretor.ondemand.settings

import com.google.gson.Gson
import nz.co.obretor.ondemand.common.model.SpeedTest
import org.junit.Assert.assertEquals
import org.junit.Test

class SpeedTestSourcesTest {
    private fun picked(vararg sources: Pair<String?, Int?>): List<String> {
        val json = Gson().toJson(mapOf("testVideos" to mapOf("testVideoPayload" to mapOf(
            "sources" to sources.map { (url, size) -> mapOf("source" to url, "size" to size) }))))
        return SettingsPresenterNewSpeedTestSources(Gson().fromJson(json, SpeedTest::class.java)).map { "${it.source}:${it.size}" }
    }

    @Test
    fun theThreeSmallestUsableSourcesAreTestedAndFewerArePaddedToThree() {
        // a source without URL, without size or of size 0 is dropped; the rest are taken smallest first
        assertEquals(listOf("b:100", "c:200", "a:3000"),
            picked("a" to 3000, null to 50, "n" to null, "z" to 0, "b" to 100, "c" to 200, "d" to 5000))
        // A single usable source is repeated until there are three.
        assertEquals(listOf("a:700", "a:700", "a:700"), picked("z" to 0, "a" to 700))
        // With no usable source the result is empty, with no padding.
        assertEquals(emptyList<String>(), picked("z" to 0, null to 10))
    }
}
