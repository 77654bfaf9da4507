// Stand-in for the player SDK's event emitter interface: listeners by event type ("*" hears all),
// request/response through respond(), and a switch that mutes emission.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    int on(String type, EventListener listener);

    int once(String type, EventListener listener);

    void off(String type, int token);

    void off();

    void emit(String type);

    void emit(String type, Map<String, Object> properties);

    /** Dispatches at once, even while another event is being dispatched. */
    void emitNow(String type, Map<String, Object> properties);

    /** Emits an event whose answer, given through respond(), goes to responseListener. */
    void request(String type, Map<String, Object> properties, EventListener responseListener);

    /** Answers an event emitted by request(). */
    void respond(Event event);

    void enable();

    void disable();

    boolean isEnabled();
}
