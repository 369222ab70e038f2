/*
 * Pairs each PacJob attachment kind with a fixed int code and converts codes back through a lookup
 * map that the static block fills once from all constants.
 */
package dev.ralvilin.data;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum  PacJobAttachType{
    NORMAL(0),
    WEIGHT_BEFORE_RECEIVE(1),
    WEIGHT_AFTER_RECEIVE(2),
    WEIGHT_BEFORE_SHIPPING(3),
    WEIGHT_AFTER_SHIPPING(4);

    private static final Map<Integer, PacJobAttachType> lookup = new HashMap<>();

    static {
        for(PacJobAttachType s : EnumSet.allOf(PacJobAttachType.class)) {
            lookup.put(s.getValue(), s);
        }
    }

    private int value;

    PacJobAttachType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a code with no constant, for example getType(2) gives WEIGHT_AFTER_RECEIVE
     * but getType(5) gives null.
     */
    public static PacJobAttachType getType(int type) {
        return lookup.get(type);
    }
}
