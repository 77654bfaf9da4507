/*
 * Finds the checked child of a RadioGroup, accepting either a match on the group's checked id or
 * any Checkable child that reports itself checked.
 */
@file:JvmName("RadioGroupUtil")

package com.welveza.core4.extensions

import android.view.View
import android.widget.Checkable
import android.widget.RadioGroup

/*
** RadioGroup Extensions
*/

inline fun RadioGroup.getCheckedView(): View? {
    (0 until this.childCount)
        .map {this.getChildAt(it) }
        .forEach {
            // NO_ID is excluded so that children without an id can match only through their
            // Checkable state.
            if ((it.id != View.NO_ID && it.id == this.checkedRadioButtonId) || (it as? Checkable)?.isChecked == true)
                return it
        }

    return null
}

inline fun RadioGroup.isChecked(): Boolean {
    if (this.checkedRadioButtonId != -1)
        return true

    return (0 until this.childCount)
        .map {this.getChildAt(it) as? Checkable}
        .any { it?.isChecked ?: false }
}
