/*
 * Callback pair for an asynchronous call: OnSuccess receives the typed result, and OnError
 * receives a message string.
 */
package dev.ralvilin.api.listener;

public interface ResponseAsyncListener<T> {

    void OnSuccess(T result);

    void OnError(String errorMessage);
}
