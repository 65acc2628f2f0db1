/*
 * Immutable holder for one HTTP reply as NetClient builds it: status code, status text and decoded
 * body.
 */
package com.brilavan.core.common.net;

/**
 * HTTP应答：状态码、状态描述、内容
 */
public class NetResponse {

    private final int code;
    private final String message;
    private final String body;

    public NetResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // The body is left out, so logging a response never prints its content.
        return "NetResponse{code=" + code + ", message=" + message + "}";
    }
}
