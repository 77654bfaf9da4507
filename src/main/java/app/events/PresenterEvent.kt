package app.events

import presenter.Presenter
import nz.co.obretor.ondemand.common.events.Event

/**
 * Listeners receive the presenter as a read-only property.
 */
class PresenterEvent(val presenter: Presenter): Event
