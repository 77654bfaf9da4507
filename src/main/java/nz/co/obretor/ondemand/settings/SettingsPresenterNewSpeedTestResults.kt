/*
 * Runs the connection speed test over the given download sources. It first publishes an
 * IN_PROGRESS state. A coroutine stored in presenter.speedTestJob then downloads each source in
 * turn, times the reads and posts progress to the main thread through presenter.setSpeedTestState.
 * Slot 0 of serverConnections is marked DONE up front, and slot i+1 tracks source i as
 * IN_PROGRESS, DONE or SKIPPED. After the last source it reports FINISHED with the second-highest
 * measured speed, or ERROR when three slots are SKIPPED. Once the summed adjusted download time
 * passes 60 seconds it stops early with TIMEOUT, and an empty list gives ERROR without downloading
 * anything.
 */
package nz.co.obretor.ondemand.settings

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.net.URL
import java.net.URLConnection
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.model.TestDataSource
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.settings.SpeedTestState.ServerConnectionStatus

internal class SettingsPresenterNewSpeedTestResults(private val presenter: SettingsPresenter) : ((List<TestDataSource>) -> Unit) {
    override fun invoke(sources: List<TestDataSource>) {
        if (sources.isNotEmpty()) {
            // Build the ServerConnection info from the provided sources
            val serverConnections = SpeedTestState().serverConnections
            serverConnections[0] = ServerConnectionStatus.DONE
            serverConnections[1] = ServerConnectionStatus.IN_PROGRESS
            // Slot i belongs to source i-1, so it is SKIPPED when no such source exists: one
            // source skips slots 2 and 3, and two sources skip only slot 3.
            for (i in 2 until 4) {
                if (sources.size < i) serverConnections[i] = ServerConnectionStatus.SKIPPED
            }

            presenter.setSpeedTestState(
                SpeedTestState(
                    SpeedTestState.SpeedTestStatus.IN_PROGRESS,
                    0,
                    serverConnections = serverConnections
                )
            )

            // Calculate the total length of all videos
            var totalSize = 0
            for (source in sources) {
                // A null size throws here, before any download coroutine is launched.
                totalSize += source.size!!
            }

            // Bytes read so far plus the declared sizes of failed sources, which drives the
            // percentage shown.
            var progress = 0L
            var size = 0 // Size to calculate the average against
            // Sum of the adjusted per-source times in milliseconds that hasTimedOut compares
            // against 60,000.
            var duration = 0L // Duration to calculate the average against

            val context = SSLContext.getInstance("TLS")
            // Null key and trust managers make the context use the platform defaults; the
            // resulting factory is set on every HTTPS connection below.
            context.init(null, null, SecureRandom())
            val sslFactory = context.socketFactory
            val connectionSpeeds = ArrayList<Double>()

            presenter.speedTestJob = presenter.coroutineScope.launch {
                // Each update below replaces this local state and posts it to Main, and the posted
                // lambda reads the variable when it runs, so it publishes the latest value.
                var speedTestState = presenter.speedTestState

                fun hasTimedOut(): Boolean {
                    // This is only checked after a whole download finishes, so a single slow file
                    // is never cut off mid-read.
                    if (duration > 60_000L) { // Available timeout (60s)
                        val connections = speedTestState.serverConnections
                        for (index in connections.indices) {
                            val serverConnection = connections[index]
                            // The slot of the download just measured is still IN_PROGRESS at this
                            // point, so it also becomes SKIPPED, although its speed is already
                            // recorded.
                            connections[index] = if (serverConnection === ServerConnectionStatus.DONE || serverConnection === ServerConnectionStatus.ERROR) {
                                serverConnection
                            } else {
                                ServerConnectionStatus.SKIPPED
                            }
                        }
                        val sorted = connectionSpeeds.sortedDescending()
                        // Takes the second-highest speed, for example 4.0 from [5.1, 4.0, 3.2]; a
                        // single measurement of 2.5 gives 2.5, and no measurements give 0.0.
                        val maxSpeed = sorted.getOrElse(1) { sorted.lastOrNull() ?: 0.0}
                        speedTestState = SpeedTestState(
                            SpeedTestState.SpeedTestStatus.TIMEOUT,
                            0,
                            maxSpeed,
                            connections
                        )
                        if (isActive) launch(Dispatchers.Main) { presenter.setSpeedTestState(speedTestState) }
                        return true
                    }
                    return false
                }

                for (i in sources.indices) {
                    // When speedTestJob is cancelled, the loop ends without publishing any final
                    // state.
                    if (isActive) {
                        // The percentage never goes down because of max. For example, 1,500,000 of
                        // 6,000,000 bytes gives 150,000,000 / 6,000,000 = 25.
                        fun updateProgress(done: Boolean) {
                            val connections = speedTestState.serverConnections
                            connections[i + 1] = if (done) ServerConnectionStatus.DONE else ServerConnectionStatus.IN_PROGRESS
                            speedTestState = SpeedTestState(
                                SpeedTestState.SpeedTestStatus.IN_PROGRESS,
                                max(speedTestState.progress, (progress * 100 / totalSize).toInt()),
                                serverConnections = connections
                            )
                            if (isActive) launch(Dispatchers.Main) { presenter.setSpeedTestState(speedTestState) }
                        }

                        // On failure, progress restarts from here plus the file's declared size,
                        // so partly counted bytes are not counted twice.
                        val oProgress = progress
                        try {
                            val url = URL(sources[i].source!!)
                            val buffer = ByteArray(8192)
                            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                            if (connection is HttpsURLConnection) {
                                connection.sslSocketFactory = sslFactory
                            }
                            // Opening the stream connects; any failure from here on is caught
                            // below and the slot is marked SKIPPED.
                            val input = BufferedInputStream(connection.inputStream)
                            var total = 0
                            var count = 0L
                            var startTime = 0L

                            updateProgress(false)

                            var bytesRead = 0
                            try {
                                while (isActive && input.read(buffer).also { bytesRead = it } != -1) {

                                    // The clock starts only once the first chunk arrives, so
                                    // connection setup and waiting for the first byte are left out
                                    // of totalTime.
                                    if (startTime == 0L) {
                                        startTime = System.currentTimeMillis()
                                    }

                                    count++
                                    total += bytesRead

                                    progress += bytesRead
                                    // Posting only every 150 chunks, at most about 1.2 MB with an
                                    // 8192-byte buffer, limits the updates sent to the main
                                    // thread.
                                    if (count % 150 == 0L) {
                                        updateProgress(false)
                                    }
                                }
                            } catch (e: Exception) {
                                // The stream is closed before the error is rethrown to the outer
                                // catch, which marks the slot SKIPPED.
                                input.close()
                                throw e
                            }
                            val endTime = System.currentTimeMillis()
                            input.close()

                            // Run some maths here, we need to discount any introduced slowdowns. These are calculated from:
                            // 1. Number of chunks read
                            // 2. Remove slow times due to a cold request
                            val expectedDelay = (350 + (count / 1000)) // 350 for cold http calls + 1ms per 1000 chunks
                            val totalTime = endTime - startTime
                            val delayLand = totalTime * 0.5 // At most 50% of the time is discounted
                            // With 3,000 chunks over 4,000 ms, expectedDelay is 353 and delayLand
                            // is 2,000, so 353 is discarded; with 500 ms, the cap of 250 wins over
                            // 350.
                            val discard = min(expectedDelay, delayLand.roundToLong())

                            val finalTime = totalTime - discard
                            // Taking 24,000,000 bytes over a finalTime of 3,647 ms gives
                            // 19,200,000 / 3,647 = 5,264.6, truncated to 5,264, so the speed is
                            // 52.64.
                            val speed = (total * 0.8 / finalTime).toLong() / 100.0 // Discount for data overhead and round down
                            connectionSpeeds.add(speed)
                            // For example, three downloads of 25 s each reach 50 s after the
                            // second and 75 s after the third, which triggers TIMEOUT.
                            duration += finalTime
                            size += total

                            // Check if that was the timeout
                            if (hasTimedOut())
                                // Leaving here skips the final FINISHED or ERROR state, because
                                // hasTimedOut already posted TIMEOUT.
                                return@launch

                            updateProgress(true)
                        } catch (e: Exception) {
                            if (BuildConfig.DEBUG) {
                                loggerCache.onNext("\ne::${this@launch.determineLogTag()} - ${"SPEEDTESTERROR: ${e.message ?: ""}"}")
                            }
                            // Count the skipped file as fully loaded
                            progress = oProgress + (sources[i].size ?: 0)
                            val connections = speedTestState.serverConnections
                            connections[i + 1] = ServerConnectionStatus.SKIPPED
                            speedTestState = SpeedTestState(
                                SpeedTestState.SpeedTestStatus.IN_PROGRESS,
                                max(speedTestState.progress, (progress * 100 / totalSize).toInt()),
                                serverConnections = connections
                            )
                            if (isActive) launch(Dispatchers.Main) { presenter.setSpeedTestState(speedTestState) }
                        }
                    } else {
                        return@launch
                    }
                }


                // Use the second-highest speed, or the only one measured
                val sorted = connectionSpeeds.sortedDescending()
                val maxSpeed = sorted.getOrElse(1) { sorted.lastOrNull() ?: 0.0}

                // Done
                val status = if (speedTestState.serverConnections.count { it == ServerConnectionStatus.SKIPPED } == 3)
                    SpeedTestState.SpeedTestStatus.ERROR
                else
                    SpeedTestState.SpeedTestStatus.FINISHED

                // Progress is forced to 100 here, whatever the byte count reached.
                speedTestState = SpeedTestState(
                    status,
                    100,
                    maxSpeed,
                    speedTestState.serverConnections
                )
                if (isActive) launch(Dispatchers.Main) { presenter.setSpeedTestState(speedTestState) }
            }
        } else {
            // An empty list immediately publishes ERROR, and no coroutine or connection is
            // started.
            presenter.setSpeedTestState(
                SpeedTestState(
                    SpeedTestState.SpeedTestStatus.ERROR
                )
            )
        }
    }
}
