/*
 * Jackson model of the app-info save reply, with a null-tolerant getter for the nested active
 * flag.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply to saving the info about a new app: {"error_code":0,"response":{"active":1}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SavingResponse {

    @JsonProperty("response")
    public Response response;

    @JsonProperty("error_code")
    public int errorCode;

    /**
     * Integer rather than int, so a missing response or missing active field reads as null rather
     * than 0.
     */
    public Integer getResponseActive() {
        return response == null ? null : response.active;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        @JsonProperty("active")
        public Integer active;
    }
}
