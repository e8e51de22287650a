/*
 * Seven client-side input kinds for a channel, each with a wire string and a numeric index. The
 * static block indexes every constant by both. fromValue looks up by string and returns null for
 * an unknown or null value; for example "msisdn" gives MSISDN.
 */
package com.obdatra.android.impl.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel client side input type
 */
public enum InputType {
    REDIRECT("redirect", 0),
    EMAIL("email", 1),
    MSISDN("msisdn", 2),
    VR_CODE("vr_code", 3),
    VR_PIN_CODE("vr_pin_code", 4),
    VR_PIN("vr_pin", 5),
    MSISDN_OTP("msisdn_otp", 6);

    String value;
    int index;
    static Map<String, InputType> byValue;
    static Map<Integer, InputType> byIndex;
    static {
        InputType[] types = InputType.values();
        byValue = new HashMap<String, InputType>();
        byIndex = new HashMap<Integer, InputType>();
        for (InputType type : types) {
            byValue.put(type.getValue(), type);
            byIndex.put(type.getIndex(), type);
        }
    }

    InputType(String value, int index) {
        this.value = value;
        this.index = index;
    }

    int getIndex() {
        return index;
    }

    String getValue() {
        return value;
    }

    public static InputType fromValue(String val) {
        return byValue.get(val);
    }
}
