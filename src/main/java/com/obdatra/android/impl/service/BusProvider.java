/*
 * Keeps one static Bus, created when the class loads, so every caller of getBus registers on and
 * posts to the same instance.
 */
package com.obdatra.android.impl.service;

import com.squareup.otto.Bus;

/**
 * Holds the one bus that the payment service and the activity share.
 */
public class BusProvider {
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
