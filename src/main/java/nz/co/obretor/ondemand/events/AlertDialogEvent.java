/*
 * Immutable notice of what happened in an AlertDialog: cancel, button or link click, or progress
 * timeout. It carries the dialog and the clicked button id.
 */
package nz.co.obretor.ondemand.events;

import java.util.Objects;

import nz.co.obretor.ondemand.ui.dialog.AlertDialog;

public final class AlertDialogEvent {
    public final int buttonId;
    public final AlertDialog dialog;
    public final EventType eventType;

    public enum EventType {
        CANCEL,
        BUTTON_CLICKED,
        LINK_CLICKED,
        PROGRESS_TIMEOUT
    }

    public AlertDialogEvent(EventType eventType, int buttonId, AlertDialog instance) {
        this.eventType = eventType;
        this.buttonId = buttonId;
        this.dialog = instance;
    }

    /**
     * Uses a null-safe comparison, so a null tag matches a dialog whose tag is null.
     */
    public final boolean matchesTag(String tag) {
        return Objects.equals(tag, this.dialog.getTag());
    }
}
