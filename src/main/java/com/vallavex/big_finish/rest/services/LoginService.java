package com.vallavex.big_finish.rest.services;

import com.vallavex.big_finish.rest.responses.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Interface that wraps login service API calls.
 */
public interface LoginService {

    /**
     * Attempts to log the user in with the provided credentials.
     *
     * @return This user's details.
     */
    @FormUrlEncoded
    @POST("apiv3/login.json")
    Call<LoginResponse> attemptLogin(
            @Field("data[Customer][email_address]") String email,
            @Field("data[Customer][password]") String password);
}
