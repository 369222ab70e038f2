/*
 * Status codes for a PacJob; ordinals follow declaration order, starting at WAIT_CONFIRM.
 */
package dev.ralvilin.data;

public enum  PacJobStatusCode {
    WAIT_CONFIRM,
    WAIT_RECEIVE,
    WAIT_SHIPPING,
    FINISHED,
    CANCELLED,
    CLOSED,
    UNKNOWN
}
