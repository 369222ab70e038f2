/*
 * Retrofit interface with one form-encoded POST that sends a username to user/getUserServerV2 and
 * decodes the reply as ObjectResponse.
 */
package dev.ralvilin.api.service;

import dev.ralvilin.api.model.response.ObjectResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserServerService {

    @POST("user/getUserServerV2")
    @FormUrlEncoded
    Call<ObjectResponse> checkServer(
            @Field("username") String username
    );

}
