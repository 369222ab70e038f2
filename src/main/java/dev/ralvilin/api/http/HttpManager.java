/*
 * Holds one shared HTTP setup. It builds an OkHttp client that logs each call and adds headers, a
 * Retrofit builder that uses Gson with a fixed date format, and base URLs taken from
 * app.properties. getInstance creates the single instance, whose constructor reads the properties
 * and then the API_SERVER URL template. getServer fills the template's {DOMAIN} with a domain that
 * IS_DEV selects. The three path getters add a configured or default prefix to that server, and
 * return null when no domain is known.
 */
package dev.ralvilin.api.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.PropertiesUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    private static HttpManager instance;
    private static final String DEFAULT_DATA_PREFIX_URL = "serv/";
    private static final String DEFAULT_IMAGE_PREFIX_URL = "src/images/";
    private static final String DEFAULT_FILE_PREFIX_URL = "src/file/";
    private Properties properties;
    private String urlTemplate;

    /**
     * Field initializers run before the constructor body, so this Gson is ready when
     * prepareRetroFit is called from the constructor.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private Retrofit.Builder retroFitBuilder;
    private OkHttpClient httpClient;

    private HttpManager() {
        httpClient = getHttpClient();
        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), "app.properties");
        urlTemplate = PropertiesUtils.getProperty(properties, "API_SERVER");
        retroFitBuilder = prepareRetroFit();
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * string() reads the body. If it is JSON with an "error" key, that value is returned, so
     * {"error":"Bad login"} gives "Bad login". A body that is not JSON, or has no such key, is
     * returned as is. If reading the body fails, the exception message is returned.
     */
    public static String getResponseError(ResponseBody response) {

        try {
            String body = response.string();
            try {
                return new JSONObject(body).get("error")
                        .toString();
            } catch (Exception e) {
                return body;
            }
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private OkHttpClient getHttpClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // All three timeouts are ten minutes, so slow uploads or replies are allowed to finish
        // rather than fail early.
        builder.writeTimeout(10, TimeUnit.MINUTES);
        builder.readTimeout(10, TimeUnit.MINUTES);
        builder.connectTimeout(10, TimeUnit.MINUTES);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC level logs each call's method, URL, status, time and body size, but no headers or
        // bodies, so passwords, tokens and user data stay out of the device log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(loggingInterceptor);

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request = chain.request();
                // The token is read again for every request, so a token saved after login applies
                // to the next call without rebuilding the client.
                String token = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN");
                Request newRequest;
                if (!TextUtils.isEmpty(token)) {
                    // header() replaces any existing value of the same name. The stored token is
                    // sent after "Basic " without further encoding.
                    newRequest = request.newBuilder().header("Authorization", "Basic " + token)
                            .header("Cache-Control", "no-cache")
                            .method(request.method(), request.body())
                            .build();
                } else {
                    newRequest = request.newBuilder().header("Cache-Control", "no-cache")
                            .method(request.method(), request.body())
                            .build();
                }
                return chain.proceed(newRequest);
            }
        });
        return builder.build();
    }

    public Retrofit.Builder prepareRetroFit() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getHttpClient());

    }


    public String getServer() {
        String servername = "";
        // When IS_DEV is "true" in any letter case, the domain comes from the properties file;
        // otherwise it comes from the domain saved in preferences.
        if (PropertiesUtils.getProperty(properties, "IS_DEV").equalsIgnoreCase("true")) {
            servername = PropertiesUtils.getProperty(properties, "API_DEV_DOMAIN");
        } else {
            servername = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.API_SERVER");
        }

        if (!TextUtils.isEmpty(servername)) {
            // For example, a template "{DOMAIN}/app/" with domain "host1" gives "host1/app/".
            return urlTemplate.replace("{DOMAIN}", servername);
        }
        return null;
    }

    public String getApiServerUrl() {
        String server = getServer();
        if (!TextUtils.isEmpty(server)) {
            String prefix = PropertiesUtils.getProperty(properties, "URL_DATA_PREFIX");
            // The prefix is joined with no separator, so "host1/app/" plus the default gives
            // "host1/app/serv/". An empty URL_DATA_PREFIX falls back to "serv/".
            return server + (TextUtils.isEmpty(prefix)?DEFAULT_DATA_PREFIX_URL:prefix);
        }
        return null;
    }

    public String getImageSrcPath() {
        String server = getServer();
        if (!TextUtils.isEmpty(server)) {
            String prefix = PropertiesUtils.getProperty(properties, "URL_IMAGE_PREFIX");
            // Same rule as the API URL, with "src/images/" as the fallback prefix.
            return server + (TextUtils.isEmpty(prefix)?DEFAULT_IMAGE_PREFIX_URL:prefix);
        }
        return null;
    }

    public String getFileSrcPath(){
        String server = getServer();
        if (!TextUtils.isEmpty(server)) {
            String prefix = PropertiesUtils.getProperty(properties, "URL_FILE_PREFIX");
            // Same rule, with "src/file/" as the fallback prefix.
            return server + (TextUtils.isEmpty(prefix)?DEFAULT_FILE_PREFIX_URL:prefix);
        }
        return null;
    }
}
