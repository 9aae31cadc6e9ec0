package com.valtaria.base;

import com.google.gson.JsonElement;

/**
 * The server's answer: code 0 is success, msg tells why otherwise, data is the payload.
 */
public class ResponseVo {
    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
