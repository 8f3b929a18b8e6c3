/*
 * Posts a JSON-typed request through one shared OkHttp client and returns the Response
 * synchronously on the calling thread. IOException escapes unchecked via @SneakyThrows, and the
 * caller must close the Response.
 */
package com.lorvirel.crypto.util;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    private static final OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .build();

    /**
     * 下载信任证书
     * @return 拉取结果
     */
    @SneakyThrows
    public static Response downloadCertificate() {
        RequestBody requestBody = RequestBody.create("", MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url("")
                .post(requestBody)
                .build();
        Call call = httpClient.newCall(request);
        return call.execute();
    }
}
