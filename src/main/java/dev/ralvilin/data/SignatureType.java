/*
 * Pairs each signature role with a fixed string code, from "1" for DRIVER to "4" for ZONE.
 */
package dev.ralvilin.data;

public enum  SignatureType {
    DRIVER("1"),
    SENDER("2"),
    RECEIVER("3"),
    ZONE("4");

    private String type;

    SignatureType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
