/*
 * List counterpart of retrofitCallback for ListResponse envelopes. Successful data goes through a
 * Gson JSON tree, and JsonUtils reads it into a list of typeClass items. Unsuccessful envelopes,
 * HTTP error statuses, exceptions and failed connections reach the listener as an error message,
 * handled step for step as in the single-object callback.
 */
package dev.ralvilin.api.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.JsonUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class retrofitListCallback implements Callback<ListResponse> {

    private Class<?> typeClass;
    private ResponseAsyncListener listener;

    public retrofitListCallback(final Class<?> tClass, ResponseAsyncListener listener) {
        typeClass = tClass;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
        try {
            if (response.isSuccessful()) {
                if (response.body().getSuccess()) {
                    if (response.body().getData() != null && this.typeClass != null) {
                        JsonElement data = new Gson().toJsonTree(response.body().getData());
                        if(listener != null) {
                            // The listener receives whatever readJsonElementToPojoList builds from
                            // the whole data array.
                            listener.OnSuccess(JsonUtils.readJsonElementToPojoList(typeClass, data));
                        }
                    } else {
                        if(listener != null) {
                            // Missing data or a null class gives an empty list here, where the
                            // single-object callback gives null.
                            listener.OnSuccess(new ArrayList<>());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.OnError(response.body().getError());
                    }
                }
            } else {
                String msgError = HttpManager.getResponseError(response.errorBody());
                if (TextUtils.isEmpty(msgError)) {
                    // Same fallback format as the other callbacks: status code, reason phrase,
                    // then the request URL in brackets on its own line.
                    msgError = response.code() + " : " + response.message() + "\n" + "(" + response.raw().request().url() + ")";
                }
                if (listener != null) {
                    listener.OnError(msgError);
                }
            }

        } catch (Exception e) {
            if (listener != null) {
                // Exceptions in this method, including any thrown by the listener, are reported
                // through OnError with the exception message, which may be null.
                listener.OnError(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ListResponse> call, Throwable t) {
        // Request failed, so report that the server can't be reached
        if(listener != null) {
            listener.OnError(Contextor.getInstance().getContext().getString(R.string.error_cannot_connect_to_server));
        }
    }
}
