package com.welrimex.ST_opamps.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

// We are going to download a pdf from the net
public interface FileDownloader {
    @Streaming
    @GET
    @Headers("Accept: application/pdf")
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
