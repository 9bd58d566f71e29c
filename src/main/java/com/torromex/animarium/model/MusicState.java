/*
 * Sound setting whose next() cycles through the four constants.
 */
package com.torromex.animarium.model;

public enum  MusicState {

    ALL,
    SOUND,
    MUSIC,
    SILENT;

    private static MusicState[] vals = values();
    public MusicState next()
    {
        // SILENT (ordinal 3): (3+1)%4 = 0, wrapping to ALL.
        return vals[(this.ordinal()+1) % vals.length];
    }

}
