/*
 * Single state value, which DeleteProfileAction emits after handling a deletion.
 */
package nz.co.obretor.ondemand.profile

enum class DeleteProfileViewState {
    ProfileDeleted
}
