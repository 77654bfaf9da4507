package events;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import nz.co.obretor.ondemand.base.BaseTVActivity;
import nz.co.obretor.ondemand.base.NavigableTVController;
import nz.co.obretor.ondemand.common.events.NavigateEvent;
import nz.co.obretor.ondemand.navigation.SideNavigationController;

/**
 * The TV app's subscriber index, as the EventBus annotation processor writes it: the @Subscribe
 * methods of the app's subscribers, so registering them needs no reflection. Classes that are not
 * listed are still found by reflection.
 */
public class SubscriberEventBusIndex implements SubscriberInfoIndex {

    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        putIndex(new SimpleSubscriberInfo(BaseTVActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEvent", Object.class),
        }));

        putIndex(new SimpleSubscriberInfo(NavigableTVController.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEvent", NavigateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SideNavigationController.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEvent", NavigateEvent.class),
        }));
    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
