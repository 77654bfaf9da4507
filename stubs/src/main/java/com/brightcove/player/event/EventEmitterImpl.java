// Stand-in for the player SDK's event emitter. It really dispatches: listeners of the type and of
// "*" hear each event in the order they were added; events emitted while one is being dispatched
// wait their turn; events emitted off the main thread are posted to it; default listeners (the
// video view's own handling) run last unless a listener called preventDefault(); a request nobody
// listens for is answered at once with itself.
package com.brightcove.player.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {
    private static final class Entry {
        final int token;
        final EventListener listener;
        final boolean once;

        Entry(int token, EventListener listener, boolean once) {
            this.token = token;
            this.listener = listener;
            this.once = once;
        }
    }

    private final Map<String, List<Entry>> listeners = new LinkedHashMap<>();
    private final Map<String, List<EventListener>> defaultListeners = new LinkedHashMap<>();
    private final Map<Event, EventListener> pendingRequests = new IdentityHashMap<>();
    private final ArrayDeque<Event> queue = new ArrayDeque<>();
    private boolean dispatching;
    private boolean enabled = true;
    private int nextToken = 1;

    @Override
    public synchronized int on(String type, EventListener listener) {
        return add(type, listener, false);
    }

    @Override
    public synchronized int once(String type, EventListener listener) {
        return add(type, listener, true);
    }

    private int add(String type, EventListener listener, boolean once) {
        int token = nextToken++;
        List<Entry> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(new Entry(token, listener, once));
        return token;
    }

    /** The video view's own handling of an event; skipped when a listener prevents the default. */
    public synchronized void addDefaultListener(String type, EventListener listener) {
        List<EventListener> list = defaultListeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            defaultListeners.put(type, list);
        }
        list.add(listener);
    }

    @Override
    public synchronized void off(String type, int token) {
        List<Entry> list = listeners.get(type);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).token == token) {
                    list.remove(i);
                }
            }
        }
    }

    @Override
    public synchronized void off() {
        listeners.clear();
    }

    @Override
    public void emit(String type) {
        emit(type, null);
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        if (!enabled) {
            return;
        }
        final Event event = new Event(type, properties);
        if (!onMainThread()) {
            new Handler(Looper.getMainLooper()).post(() -> send(event));
            return;
        }
        send(event);
    }

    @Override
    public void emitNow(String type, Map<String, Object> properties) {
        if (enabled) {
            dispatch(new Event(type, properties));
        }
    }

    @Override
    public void request(String type, Map<String, Object> properties, EventListener responseListener) {
        if (!enabled) {
            return;
        }
        Event event = new Event(type, properties);
        boolean heard;
        synchronized (this) {
            List<Entry> own = listeners.get(type);
            heard = own != null && !own.isEmpty();
            if (heard) {
                pendingRequests.put(event, responseListener);
            }
        }
        if (heard) {
            send(event);
        } else {
            // Nobody listens for this request: it is answered as it was asked.
            responseListener.processEvent(event);
        }
    }

    @Override
    public void respond(Event event) {
        EventListener responseListener;
        synchronized (this) {
            responseListener = pendingRequests.remove(event);
        }
        if (responseListener != null) {
            responseListener.processEvent(event);
        }
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private void send(Event event) {
        if (dispatching) {
            queue.add(event);
            return;
        }
        dispatching = true;
        try {
            dispatch(event);
            while (!queue.isEmpty()) {
                dispatch(queue.poll());
            }
        } finally {
            dispatching = false;
            queue.clear();
        }
    }

    private void dispatch(Event event) {
        List<Entry> targets = new ArrayList<>();
        List<EventListener> defaults;
        synchronized (this) {
            List<Entry> own = listeners.get(event.getType());
            if (own != null) {
                targets.addAll(own);
            }
            List<Entry> all = listeners.get("*");
            if (all != null) {
                targets.addAll(all);
            }
            targets.sort((a, b) -> Integer.compare(a.token, b.token));
            List<EventListener> d = defaultListeners.get(event.getType());
            defaults = d == null ? new ArrayList<>() : new ArrayList<>(d);
        }
        for (Entry entry : targets) {
            if (event.isStopped()) {
                break;
            }
            if (entry.once) {
                off(event.getType(), entry.token);
                off("*", entry.token);
            }
            entry.listener.processEvent(event);
        }
        if (!event.isPrevented()) {
            for (EventListener listener : defaults) {
                listener.processEvent(event);
            }
        }
    }

    private static boolean onMainThread() {
        Looper main = Looper.getMainLooper();
        return main == null || main.getThread() == Thread.currentThread();
    }
}
