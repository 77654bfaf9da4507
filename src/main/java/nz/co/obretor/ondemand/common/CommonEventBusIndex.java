/*
 * Supplies EventBus with precomputed subscriber metadata, so it can find handler methods from a
 * lookup table. A static block fills a class-keyed map once, registering TilePresenter's onEvent
 * handler for RefreshTileEvent. getSubscriberInfo then looks classes up in that map.
 */
package nz.co.obretor.ondemand.common;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import java.util.HashMap;
import java.util.Map;

import nz.co.obretor.ondemand.common.events.RefreshTileEvent;
import nz.co.obretor.ondemand.common.ui.presenters.TilePresenter;

public class CommonEventBusIndex implements SubscriberInfoIndex {

    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag asks EventBus to check the subscriber's superclasses as well. With no
        // thread mode given, the handler runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(TilePresenter.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("onEvent", RefreshTileEvent.class),
                }));

    }

    private static void putIndex(SubscriberInfo info) {
        // Keying by subscriber class means a second entry for the same class replaces the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Unlisted classes get null.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
