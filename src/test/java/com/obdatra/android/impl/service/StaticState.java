/*
 * Clears by reflection the static PaymentService and SdkPayTaskFactory instances and the static
 * pendingHandlers map of PayTaskHandler, since all tests share one JVM and these statics would
 * otherwise outlive each test.
 */
package com.obdatra.android.impl.service;

import com.obdatra.android.sdk.SdkPayTaskFactory;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Drops the service, pay task and pending handlers that a test left behind, so that the next
 * test starts anew.
 */
public class StaticState {
    public static void reset() {
        try {
            PaymentService service = (PaymentService) take(PaymentService.class, "instance");
            if (service != null) {
                // The old service is also taken off the shared bus; otherwise it would stay
                // subscribed and receive events meant for the next test's service.
                BusProvider.getBus().unregister(service);
            }
            // Only nulled; the returned factory is not needed.
            take(SdkPayTaskFactory.class, "instance");
            ((Map<?, ?>) field(PayTaskHandler.class, "pendingHandlers").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object take(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = field(type, name);
        Object value = field.get(null);
        // These are static fields, so the null receiver of get and set targets the class itself.
        field.set(null, null);
        return value;
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        // setAccessible lets private fields be read and written from here.
        field.setAccessible(true);
        return field;
    }
}
