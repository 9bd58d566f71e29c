/*
 * Jackson model of the purchase-check reply. Extra fields are ignored at both the outer and the
 * nested level.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply to a purchase check: {"error_code":0,"response":{"verify":true,"out_key":"..."}}, out_key
 * being md5("verify" + udid + random_key + secret).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckBillingResponse {

    @JsonProperty("response")
    public Response response;

    /**
     * A reply without error_code leaves this at 0, the value checked for success.
     */
    @JsonProperty("error_code")
    public int errorCode;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        @JsonProperty("verify")
        public boolean verify;

        @JsonProperty("out_key")
        public String outKey;
    }
}
