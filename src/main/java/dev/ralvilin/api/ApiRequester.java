/*
 * Static helpers for the app's HTTP layer. They build Retrofit service proxies, wrap form values
 * and image files as request bodies, and enqueue calls with a callback that turns the server's
 * reply into the listener's result. Services come from HttpManager's shared Retrofit builder,
 * pointed either at the API server or at the USER_SERVER URL read from app.properties. Request and
 * RequestList differ only in whether the response data becomes one object or a list.
 */
package dev.ralvilin.api;

import android.content.Context;
import android.text.TextUtils;

import dev.ralvilin.api.callback.retrofitCallback;
import dev.ralvilin.api.callback.retrofitListCallback;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.api.service.ApiService;
import dev.ralvilin.api.service.UserServerService;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.PropertiesUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiRequester {

    // services
    public static ApiService getService() {

        // Each call builds a new Retrofit instance and proxy, so callers get a fresh ApiService
        // every time.
        Retrofit retrofit = HttpManager.getInstance().prepareRetroFit().baseUrl(HttpManager.getInstance().getApiServerUrl()).build();
        ApiService requestInterface = retrofit.create(ApiService.class);

        return requestInterface;

    }

    public static UserServerService getUserServerService() {

        Context context = Contextor.getInstance().getContext();
        // Get the user server url from the properties file
        String propFileName = "app.properties";
        String connectorUrl = PropertiesUtils.getProperty(PropertiesUtils.readPropertiesFile(context, propFileName), "USER_SERVER");
        Retrofit retrofit = HttpManager.getInstance().prepareRetroFit().baseUrl(connectorUrl).build();
        UserServerService requestInterface = retrofit.create(UserServerService.class);

        return requestInterface;

    }

    public static RequestBody createRequestBodyParam(String param) {
        RequestBody requestBody = null;
        // Null or empty values give a null body, which leaves optional multipart fields out.
        if (!TextUtils.isEmpty(param)) {
            requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), param);
        }
        return requestBody;
    }

    // wrap the image file in an image request body.
    public static RequestBody createRequestBodyImage(File image) {
        RequestBody requestBody = null;
        if (BeanUtils.isNotNull(image)) {
            requestBody = RequestBody.create(MediaType.parse("image/*"), image);
        }

        return requestBody;
    }

    public static MultipartBody.Part createFormData(String paramName, String fileName, RequestBody requestBody) {
        return MultipartBody.Part.createFormData(paramName, fileName, requestBody);

    }

    /**
     * Runs asynchronously: retrofitCallback converts the response data to tClass and delivers it,
     * or an error message, to the listener.
     */
    public static <T> void Request(Call<ObjectResponse> caller, Class<T> tClass, ResponseAsyncListener listener) {
        caller.enqueue(new retrofitCallback(tClass, listener));
    }
    /**
     * Same as Request, but the data is read as a list of tClass items by retrofitListCallback.
     */
    public static <T> void RequestList(Call<ListResponse> caller, Class<T> tClass, ResponseAsyncListener listener) {
        caller.enqueue(new retrofitListCallback(tClass, listener));
    }
}
