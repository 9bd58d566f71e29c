/*
 * Four on/off switches that can be set together with setAll and are summed up by toString as
 * letters.
 */
package com.torromex.sqba.entities;

public class Modules {
    public boolean innaps;
    public boolean codes;
    public boolean bunnesr;
    public boolean files;

    public void setAll(boolean flug) {
        innaps = flug;
        codes = flug;
        bunnesr = flug;
        files = flug;
    }

    @Override
    public String toString() {
        // Adds one letter per enabled switch in a fixed order; for example, codes and files on
        // give "cf", and all off give an empty string.
        String res = "";
        if (innaps) {
            res += "i";
        }
        if (codes) {
            res += "c";
        }
        if (bunnesr) {
            res += "b";
        }
        if (files) {
            res += "f";
        }
        return res;
    }
}
