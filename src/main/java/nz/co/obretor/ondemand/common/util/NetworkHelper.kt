/*
 * Writes a snapshot of the mobile, Wi-Fi and Ethernet network state to the Crashlytics log. When a
 * callback is given, it also makes an asynchronous OkHttp request to a fixed endpoint and passes
 * whether it succeeded. The callback runs inside `post` in both the success and failure paths.
 * Nothing is reported when the permission is missing or setup throws.
 */
package nz.co.obretor.ondemand.common.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.welveza.core4.util.post
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.orhanobut.logger.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object NetworkHelper {

    private const val NETWORK_CHECK_URL = "https://clients3.google.com/generate_204"

    /**
     * Builds one line describing a single network type; when the manager has no info for that
     * type, only the numeric type is logged.
     */
    private fun snapShotNetwork(connectivityManager: ConnectivityManager, type: Int): String {
        val netInfo = connectivityManager.getNetworkInfo(type)
        return if (netInfo == null) "network$type is null"
        else "network, " +
                "type=${netInfo.typeName}, " +
                "subType=${netInfo.subtypeName}, " +
                "detailState=${netInfo.detailedState}, " +
                "connected=${netInfo.isConnected}, " +
                "available=${netInfo.isAvailable}, " +
                "roaming=${netInfo.isRoaming}, " +
                "failover=${netInfo.isFailover}, " +
                "reason=${netInfo.reason}"
    }

    fun snapshotNetworkState(context: Context, callback: ((Boolean) -> Unit)? = null) {
        try {
            val permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)

            // Without ACCESS_NETWORK_STATE it returns quietly, and the callback is never invoked.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) return

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val firebase = FirebaseCrashlytics.getInstance()
            firebase.log(snapShotNetwork(connectivityManager, ConnectivityManager.TYPE_MOBILE))
            firebase.log(snapShotNetwork(connectivityManager, ConnectivityManager.TYPE_WIFI))
            firebase.log(snapShotNetwork(connectivityManager, ConnectivityManager.TYPE_ETHERNET))

            // The network check only runs when a callback is given; otherwise only the three state
            // lines are logged.
            callback?.let { onResult ->
                val request = Request.Builder().url(NETWORK_CHECK_URL).build()
                // The call goes through the Firebase Performance wrapper so it is traced. Each
                // check builds a new OkHttpClient.
                FirebasePerfOkHttpClient.enqueue(OkHttpClient().newCall(request), object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        post {
                            Logger.e(e, "onFailure: ${e.message}")
                            firebase.log("Can't ping google")
                            firebase.recordException(e)
                            onResult(false)
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The status is read before `close()` so the body is released right away,
                        // before the posted block runs later.
                        val isSuccessful = response.isSuccessful
                        response.close()
                        post {
                            // Any status outside 200–299 counts as failure and is recorded as a
                            // non-fatal exception.
                            if (!isSuccessful) {
                                firebase.recordException(Exception("Can't ping google"))
                            }
                            onResult(isSuccessful)
                        }
                    }
                })
            }
        } catch (e: Exception) {
            // Exceptions thrown during setup are only logged, so the callback is not invoked.
            Logger.e(e, e.message ?: "")
        }
    }
}
