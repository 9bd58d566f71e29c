/*
 * Receives back-button presses. BackbuttonManager implements it, and CoreManager stores one.
 */
package com.torromex.animarium.controller;

public interface IBackpressManager {
    void backButtonPressed();
}
