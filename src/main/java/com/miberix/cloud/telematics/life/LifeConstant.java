/*
 * Holds the event name and the map key that LifeModule uses when it emits events to JavaScript.
 */
package com.miberix.cloud.telematics.life;

public class LifeConstant {

    public static final String LIFE_IN_ACTIVITY_EVENT = "LifeInActivityEvent";
    public static final String VALUE = "value";

    private LifeConstant() {
        throw new IllegalStateException("Utility class");
    }
}
