package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of resources.json in the files zip: a file's name and its SQBA hash.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HashFile {
    @JsonProperty("file_name")
    public String fileName;

    @JsonProperty("hash")
    public String hash;

    public HashFile() {
    }
}
