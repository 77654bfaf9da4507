// Stand-in for the player SDK's per-component emitter: it hands everything on to the shared
// emitter and remembers the listeners it added, so that the component can remove them all.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RegisteringEventEmitter implements EventEmitter {
    private final EventEmitter emitter;
    private final List<String> allowedListenEvents;
    private final List<Object[]> registered = new ArrayList<>();

    public RegisteringEventEmitter(EventEmitter emitter, Class<?> component) {
        this.emitter = emitter;
        ListensFor listensFor = component == null ? null : component.getAnnotation(ListensFor.class);
        allowedListenEvents = listensFor == null ? new ArrayList<>() : Arrays.asList(listensFor.events());
    }

    public List<String> getAllowedListenEvents() {
        return allowedListenEvents;
    }

    public EventEmitter getRootEmitter() {
        return emitter;
    }

    @Override
    public int on(String type, EventListener listener) {
        int token = emitter.on(type, listener);
        registered.add(new Object[]{type, token});
        return token;
    }

    @Override
    public int once(String type, EventListener listener) {
        int token = emitter.once(type, listener);
        registered.add(new Object[]{type, token});
        return token;
    }

    @Override
    public void off(String type, int token) {
        emitter.off(type, token);
    }

    /** Removes only the listeners added through this emitter. */
    @Override
    public void off() {
        for (Object[] entry : registered) {
            emitter.off((String) entry[0], (Integer) entry[1]);
        }
        registered.clear();
    }

    @Override
    public void emit(String type) {
        emitter.emit(type);
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        emitter.emit(type, properties);
    }

    @Override
    public void emitNow(String type, Map<String, Object> properties) {
        emitter.emitNow(type, properties);
    }

    @Override
    public void request(String type, Map<String, Object> properties, EventListener responseListener) {
        emitter.request(type, properties, responseListener);
    }

    @Override
    public void respond(Event event) {
        emitter.respond(event);
    }

    @Override
    public void enable() {
        emitter.enable();
    }

    @Override
    public void disable() {
        emitter.disable();
    }

    @Override
    public boolean isEnabled() {
        return emitter.isEnabled();
    }
}
