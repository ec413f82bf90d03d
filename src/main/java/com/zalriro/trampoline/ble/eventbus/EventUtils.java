package com.zalriro.trampoline.ble.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers on the default EventBus. Both calls may be repeated: a subscriber is
 * registered at most once, and unregistering one that is not registered does nothing.
 */
public class EventUtils {

    public static void registEvent(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unRegistEvent(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
