/*
 * Snapshot of a speed test's overall status, progress, speed (null by default) and four per-server
 * slot statuses. Each instance built with defaults gets its own new list.
 */
package nz.co.obretor.ondemand.settings

data class SpeedTestState(
 val status: SpeedTestStatus = SpeedTestStatus.NONE,
 val progress: Int = 0,
 val speed: Double? = null,
 val serverConnections: ArrayList<ServerConnectionStatus> = arrayListOf(
  ServerConnectionStatus.NONE,
  ServerConnectionStatus.NONE,
  ServerConnectionStatus.NONE,
  ServerConnectionStatus.NONE)
) {
 enum class SpeedTestStatus {
  NONE,
  IN_PROGRESS,
  FINISHED,
  TIMEOUT,
  NO_CONNECTION,
  ERROR
 }

 enum class ServerConnectionStatus {
  NONE,
  IN_PROGRESS,
  DONE,
  SKIPPED,
  ERROR
 }
}
