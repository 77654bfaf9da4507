package nz.co.obretor.ondemand.home

import app.home.hero.ChannelViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Refreshes the channel's now-playing progress once a minute while this scope is active.
internal suspend fun CoroutineScope.pollProgress(holder: ChannelViewHolder) { 
    while (isActive) {
        // The first refresh comes a full minute after polling starts, not immediately.
        delay(60_000L)
        if (isActive) {
            // The channel is re-read every tick; while it is null, refreshes are skipped.
            holder.channel?.let {
                holder.selectedScale.launch { holder.progress.updateProgress(it.channelId, it.getProgrammeNowPlaying()) }
            }
        }
    }
}
