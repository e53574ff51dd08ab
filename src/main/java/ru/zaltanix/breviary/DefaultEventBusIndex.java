/*
 * Maps each subscriber class to the handler metadata EventBus needs, so handlers can be found by
 * class without scanning methods. The static block fills the map once when the class loads,
 * through putIndex, and getSubscriberInfo only reads it afterwards. Both activities list the same
 * two handlers, and each is delivered on the main thread in posting order (MAIN_ORDERED).
 */
package ru.zaltanix.breviary;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * The subscriber index EventBus's annotation processor makes: the @Subscribe methods of
 * MainActivity and SpeechSettingsActivity, so EventBus needs no reflection to find them.
 */
public class DefaultEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument makes EventBus also look at the superclasses' index entries. EventBus
        // matches each handler by this exact method name and event type, so renaming a handler in
        // the activity without changing it here breaks delivery.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSpeechEvent", SpeechService.SpeechEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onVoicesList", SpeechService.TtsData.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(SpeechSettingsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSpeechEvent", SpeechService.SpeechEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onVoicesList", SpeechService.TtsData.class, ThreadMode.MAIN_ORDERED),
        }));
    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not put in the map, and EventBus then finds that class's
        // handlers by reflection.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
