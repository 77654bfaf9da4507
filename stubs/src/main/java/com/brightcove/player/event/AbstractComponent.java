// Stand-in for the player SDK's base of plug-in components: a component listens and emits through
// its own RegisteringEventEmitter, so removeListeners() drops exactly what it added.
package com.brightcove.player.event;

public abstract class AbstractComponent {
    protected EventEmitter eventEmitter;

    public AbstractComponent(EventEmitter eventEmitter) {
        this(eventEmitter, null);
    }

    public AbstractComponent(EventEmitter eventEmitter, Class<?> component) {
        this.eventEmitter = new RegisteringEventEmitter(eventEmitter,
                component == null ? getClass() : component);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public int addListener(String type, EventListener listener) {
        return eventEmitter.on(type, listener);
    }

    public int addOnceListener(String type, EventListener listener) {
        return eventEmitter.once(type, listener);
    }

    public void removeListeners() {
        eventEmitter.off();
    }
}
