package callbacks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import nz.co.obretor.ondemand.DeepLinkParseTVActivity

/**
 * Waits (off the main thread) for Firebase to resolve a dynamic link, then hands the resulting
 * link to the activity on its main thread. A link that Firebase does not know, or a lookup that
 * fails or takes too long, leaves the intent's own URI.
 */
class DynamicLinkResolver(
    private val task: Task<PendingDynamicLinkData>,
    private val resolveIntent: Ref.ObjectRef<Intent>,
    private val initialIntent: Intent,
    private val activity: DeepLinkParseTVActivity,
    private val shouldPlayContent: Boolean
) : Runnable {

    override fun run() {
        val link: Uri? = try {
            Tasks.await(task, 5, TimeUnit.SECONDS)?.link
        } catch (e: Exception) {
            null
        }
        resolveIntent.element = if (link != null) Intent(initialIntent).setData(link) else initialIntent
        activity.runOnUiThread {
            activity.handleDeepLink(resolveIntent.element.data, shouldPlayContent)
        }
    }
}
