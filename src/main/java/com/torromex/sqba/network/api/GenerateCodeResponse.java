/*
 * Jackson model of the bonus-code reply, with getCode reaching into the nested response object.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply to generating a bonus code: {"error_code":0,"response":{"code":"AB-CD-EF"}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateCodeResponse {

    @JsonProperty("response")
    public Response response;

    @JsonProperty("error_code")
    public int errorCode;

    /**
     * Returns null when the reply had no response object, so callers must check for null before
     * using the code.
     */
    public String getCode() {
        return response == null ? null : response.code;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        @JsonProperty("code")
        public String code;
    }
}
