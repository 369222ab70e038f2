/*
 * Handles replies whose body is an ObjectResponse envelope and gives the listener either one
 * object of the requested class or an error message. A successful envelope's data becomes a Gson
 * JSON tree that JsonUtils reads into typeClass; missing data or a null class gives
 * OnSuccess(null). An unsuccessful envelope passes on its error text, and an HTTP error status
 * passes on the server's error or a code-and-URL message. A failed connection passes on a fixed
 * localized message.
 */
package dev.ralvilin.api.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class retrofitCallback implements Callback<ObjectResponse> {

    private Class<?> typeClass;
    private ResponseAsyncListener listener;

    public retrofitCallback(final Class<?> tClass, ResponseAsyncListener listener) {
        typeClass = tClass;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ObjectResponse> call, Response<ObjectResponse> response) {
        try {
            if (response.isSuccessful()) {
                if (response.body().getSuccess()) {
                    if (response.body().getData() != null && this.typeClass != null) {
                        // Converting through a JSON tree re-reads whatever object the envelope
                        // parsed into the class the caller asked for.
                        JsonElement data = new Gson().toJsonTree(response.body().getData());
                        if(listener != null) {
                            listener.OnSuccess(JsonUtils.readJsonElementToPojo(typeClass, data));
                        }
                    } else {
                        if(listener != null) {
                            listener.OnSuccess(null);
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
                    // Fallback message: status code, reason phrase, then the request URL in
                    // brackets on its own line.
                    msgError = response.code() + " : " + response.message() + "\n" + "(" + response.raw().request().url() + ")";
                }
                if (listener != null) {
                    listener.OnError(msgError);
                }
            }


        } catch (Exception e) {
            if (listener != null) {
                // Exceptions raised here, including any from the listener's OnSuccess, are
                // reported through OnError with the exception message.
                listener.OnError(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ObjectResponse> call, Throwable t) {
        // Request failed, so report that the server can't be reached
        if(listener != null) {
            // Unlike HTTP errors, connection failures drop the throwable's own message and always
            // show the same cannot-connect string.
            listener.OnError(Contextor.getInstance().getContext().getString(R.string.error_cannot_connect_to_server));
        }
    }
}
