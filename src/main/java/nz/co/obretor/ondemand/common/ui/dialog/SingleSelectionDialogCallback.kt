/*
 * Receives the index of the row that was clicked in the single-choice list.
 */
package nz.co.obretor.ondemand.common.ui.dialog

interface SingleSelectionDialogCallback {
    fun onItemSelected(position: Int)
}
