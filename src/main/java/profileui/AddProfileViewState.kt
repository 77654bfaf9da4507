package profileui

/**
 * Progress of the add-profile steps, 0 to 100.
 */
data class AddProfileViewState(val progress: Int)
