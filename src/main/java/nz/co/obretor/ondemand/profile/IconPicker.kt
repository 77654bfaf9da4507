/*
 * Combines the existing profiles and the available icons into a chooser state and preselects an
 * icon id that no profile uses yet.
 */
package nz.co.obretor.ondemand.profile

import io.reactivex.functions.BiFunction
import kotlin.random.Random
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.ProfileIcon
import app.profile.ui.ChooseProfileViewState

class IconPicker : BiFunction<List<ConsumerProfile>, List<ProfileIcon>, ChooseProfileViewState> {
    override fun apply(profiles: List<ConsumerProfile>, availableIcons: List<ProfileIcon>): ChooseProfileViewState {
        val numIcons = availableIcons.size
        val usedIcons = profiles.mapTo(HashSet(), ConsumerProfile::iconId)

        // Look for an unused icon from a random start, wrapping around to the beginning
        val initialIndex = if (numIcons == 0) 0 else Random.nextInt(numIcons)
        // With 5 icons and a start of 3, indexes 3 and 4 are checked first, then 0, 1 and 2. If
        // every id is taken or null, the selection is null.
        val selectedIcon =
            availableIcons.drop(initialIndex).find { it.iconId != null && !usedIcons.contains(it.iconId) }?.iconId
                ?: availableIcons.take(initialIndex).find { it.iconId != null && !usedIcons.contains(it.iconId) }?.iconId

        return ChooseProfileViewState(availableIcons, selectedIcon)
    }
}
