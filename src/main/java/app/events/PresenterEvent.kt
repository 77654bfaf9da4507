/*
 * An Event carrying the ComponentPresenter it was built with.
 */
package app.events

import nz.co.obretor.ondemand.common.events.Event
import nz.co.obretor.ondemand.common.ui.presenters.ComponentPresenter

class PresenterEvent(val presenter: ComponentPresenter): Event
