package com.torromex.sqba.entities;

/**
 * How a generated bonus code may be used; sent by name ("MASS": one code for many players, once
 * per device).
 */
public enum UseTypeBonus {
    MASS
}
