/*
 * Retrofit interface that POSTs form-encoded fields to a URL given on each call and returns the
 * body as a String.
 */
package com.SmartHome.zhongnan.util;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface JSProjectAPI {
    @FormUrlEncoded
    @POST
    Call<String> post(@Url String url, @FieldMap Map<String, String> transMask);
}
