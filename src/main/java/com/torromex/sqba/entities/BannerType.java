package com.torromex.sqba.entities;

/**
 * Kind of banner the app asks SQBA for; read and written by name (a request sends "NONE").
 */
public enum BannerType {
    NONE
}
