package dev.ralvilin.api.listener;

/**
 * Callback for async calls. It gets either the parsed result or an error message string.
 */
public interface ResponseAsyncListener<Class> {

    void OnSuccess(Class result);

    void OnError(String errorMessage);
}
