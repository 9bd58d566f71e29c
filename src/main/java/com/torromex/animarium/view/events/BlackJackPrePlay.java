/*
 * Four plain constants with no state, named as steps before a blackjack round.
 */
package com.torromex.animarium.view.events;

public enum BlackJackPrePlay {
    START, CLOSE, DRUGS, END_ROTATE
}
