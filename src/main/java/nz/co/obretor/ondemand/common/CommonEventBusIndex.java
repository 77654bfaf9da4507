package nz.co.obretor.ondemand.common;

import subscribers.BasicSubscriberEntry;
import subscribers.SubscriberEntry;
import subscribers.SubscriberEntryIndex;
import subscribers.SubscriberMethodEntry;

import java.util.HashMap;
import java.util.Map;

import nz.co.obretor.ondemand.common.events.RefreshTileEvent;
import nz.co.obretor.ondemand.common.ui.presenters.TilePresenter;

public class CommonEventBusIndex implements SubscriberEntryIndex {

    private static final Map<Class<?>, SubscriberEntry> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberEntry>();

        // Only TilePresenter is indexed, with a single onEvent handler for RefreshTileEvent.
        putIndex(new BasicSubscriberEntry(TilePresenter.class,
                true,
                new SubscriberMethodEntry[]{
                        new SubscriberMethodEntry("onEvent", RefreshTileEvent.class),
                }));

    }

    private static void putIndex(SubscriberEntry info) {
        // A later entry for the same class replaces the earlier one.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberEntry getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberEntry info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
