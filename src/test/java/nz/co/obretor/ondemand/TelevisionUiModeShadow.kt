package nz.co.obretor.ondemand

import android.app.UiModeManager
import android.content.res.Configuration
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUIModeManager

/**
 * The host is a TV: UiModeManager reports the television mode type from the start, so the app
 * (CommonGlobal.isTV, read in OnDemandApp.onCreate) runs as its TV version.
 */
@Implements(UiModeManager::class)
class TelevisionUiModeShadow : ShadowUIModeManager() {
    @Implementation
    override fun getCurrentModeType(): Int = Configuration.UI_MODE_TYPE_TELEVISION
}
