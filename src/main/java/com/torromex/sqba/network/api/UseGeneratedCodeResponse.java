package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply to using a bonus code: {"error_code":0,"response":{"action_data":{...}}}. Response is
 * read by NetworkManager's own deserializer, which keeps action_data as raw JSON text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UseGeneratedCodeResponse {

    @JsonProperty("response")
    public Response response;

    @JsonProperty("error_code")
    public int errorCode;

    public static class Response {
        public String actionDataObject;

        public Response() {
        }
    }
}
