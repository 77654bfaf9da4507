package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import nz.co.obretor.ondemand.common.model.embedded.SportsVideo

/** The hero of the sport and news hubs: its first item is the featured video. */
class SportsHeroTile : Module() {
    val sportsVideo: SportsVideo?
        get() = items.firstOrNull()?.realize() as? SportsVideo
}
