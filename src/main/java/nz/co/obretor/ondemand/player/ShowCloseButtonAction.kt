/*
 * A callback that shows the close-ad button on the controls holder, but only while the controller
 * is not being destroyed and the ad container is visible. Three public constructors adapt
 * different controller types. They capture getters for adContainer and controlsHolder, so the
 * views are read when the action runs rather than when it is built.
 */
package nz.co.obretor.ondemand.player

import android.view.View
import com.bluelinelabs.conductor.Controller

class ShowCloseButtonAction private constructor(
    private val controller: Controller,
    private val adContainer: () -> View?,
    private val controlsHolder: () -> VideoPlayerControlsHolderTV?
) : () -> Unit {

    constructor(controller: BaseUniversalVideoPlayerControllerTV<*, *>) :
        this(controller, { controller.adContainer }, { controller.controlsHolder })

    constructor(controller: LiveEpisodeVideoPlayerControllerTV) :
        this(controller, { controller.adContainer }, { controller.controlsHolder })

    constructor(controller: OnDemandVideoPlayerControllerTV) :
        this(controller, { controller.adContainer }, { controller.controlsHolder })

    override fun invoke() {
        // isBeingDestroyed comes from the Conductor Controller; skipping at that point keeps the
        // action from touching views of a controller that is going away.
        if (!controller.isBeingDestroyed) {
            // A container that is INVISIBLE, GONE or null leaves the button hidden.
            if (adContainer()?.visibility == View.VISIBLE) {
                controlsHolder()?.showCloseAdButton()
            }
        }
    }
}
