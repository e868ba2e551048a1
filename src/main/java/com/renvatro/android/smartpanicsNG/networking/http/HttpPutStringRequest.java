/*
 * PUT variant of HttpRequest that sends a string body with the given content type and a header
 * token. The body is built once at construction and reused by setMethod.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.networking.TokenType;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpPutStringRequest extends HttpRequest {

    private final RequestBody body;

    public HttpPutStringRequest(String url, String contentType, String body, String token, HttpRequestListener listener) {
        super(url, token, TokenType.HEADER, listener);
        this.body = RequestBody.create(MediaType.parse(contentType), body);
    }

    @Override
    void setMethod(Request.Builder builder) {
        builder.put(body);
    }
}
