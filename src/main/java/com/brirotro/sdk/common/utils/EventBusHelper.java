/*
 * Wraps one shared EventBus, built without no-subscriber log messages, and guards register and
 * unregister so repeated calls become no-ops.
 */
package com.brirotro.sdk.common.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    /**
     * The initializer calls getDefault while the field is still null, so the bus is built during
     * class loading.
     */
    public volatile static EventBus defaultInstance = getDefault();

    public static EventBus getDefault() {
        EventBus instance = defaultInstance;
        if (instance == null) {
            // Re-reading under the lock keeps two threads that both saw null from building two
            // buses.
            synchronized (EventBus.class) {
                instance = defaultInstance;
                if (instance == null) {
                    defaultInstance = instance = EventBus.builder()
                            .logNoSubscriberMessages(false)
                            .build();
                }
            }
        }
        return instance;
    }

    public static void register(Object context) {
        if (!getDefault().isRegistered(context)) {
            getDefault().register(context);
        }
    }

    public static void unregister(Object context) {
        if (getDefault().isRegistered(context)) {
            getDefault().unregister(context);
        }
    }

    public static boolean isRegister(Object context) {
        return getDefault().isRegistered(context);
    }
}
