/*
 * Logs a fixed info message on each resend-email success and ignores the PostResult it receives.
 */
package nz.co.obretor.ondemand.login

import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.common.model.PostResult

internal object ResendEmailSuccessLogger : (PostResult) -> Unit {
	override fun invoke(it: PostResult) {
		Logger.i("Resend email success")
	}
}
