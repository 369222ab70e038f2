/*
 * Adapts a Retrofit call of any body type to the app's ResponseAsyncListener. One Callback
 * instance sorts replies into success and error. A BaseResponse body is checked for its success
 * flag, while any other body passes straight through. HTTP errors, thrown exceptions and network
 * failures become an error message. request() enqueues the stored call with that callback, and
 * getCallback exposes it for callers that enqueue on their own.
 */
package dev.ralvilin.api.callback;

import android.text.TextUtils;

import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * T is the response body type.
 */
public class CustomRetrofitCallback<T> {

    private Call<T> caller;
    private ResponseAsyncListener listener;
    private Callback<T> callback = new Callback<T>() {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            try {
                if (response.isSuccessful()) {
                    final T object = response.body();
                    // Bodies that are not a BaseResponse, or an empty body, are passed on as they
                    // are, as a success.
                    if (object instanceof BaseResponse) {
                        final BaseResponse result = (BaseResponse) response.body();
                        if (result.getSuccess()) {
                            listener.OnSuccess(object);
                        } else {
                            if (listener != null) {
                                listener.OnError(result.getError());
                            }
                        }
                    } else if (listener != null) {
                        listener.OnSuccess(object);
                    }
                } else {
                    // The server's own error text is preferred. Without one, the message is built
                    // from code, reason and URL, for example "404 : Not Found" followed by the URL
                    // in brackets on a new line.
                    String msgError = HttpManager.getResponseError(response.errorBody());
                    if (TextUtils.isEmpty(msgError)) {
                        msgError = response.code() + " : " + response.message() + "\n" + "(" + response.raw().request().url() + ")";
                    }
                    if (listener != null) {
                        listener.OnError(msgError);
                    }
                }
            } catch (Exception e) {
                // Any exception in the handling above, including one thrown by the listener's
                // OnSuccess, ends up here as OnError with the exception message.
                if (listener != null) {
                    listener.OnError(e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            t.printStackTrace();
            if (listener != null) {
                listener.OnError(t.getMessage());
            }
        }
    };

    public CustomRetrofitCallback(Call<T> caller, ResponseAsyncListener listener) {
        this.caller = caller;
        this.listener = listener;
    }

    public void request() {
        if (caller != null) {
            caller.enqueue(callback);
        }

    }

    public Callback<T> getCallback() {
        return callback;
    }

}
