package com.obdatra.android.impl.service;

import java.lang.reflect.Field;

/**
 * Drops the service that a test left behind, so that the next test starts a new one.
 */
public class PaymentServiceReset {
    public static void reset() {
        try {
            Field field = PaymentService.class.getDeclaredField("instance");
            field.setAccessible(true);
            PaymentService service = (PaymentService) field.get(null);
            if (service != null) {
                BusProvider.getBus().unregister(service);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
