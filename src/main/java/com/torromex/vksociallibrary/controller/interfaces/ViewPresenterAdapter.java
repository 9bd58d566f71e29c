package com.torromex.vksociallibrary.controller.interfaces;

/**
 * Base of the presenters: the fragment passes its start and stop on, and a presenter overrides
 * what it needs.
 */
public abstract class ViewPresenterAdapter {

    public void onStart() {
    }

    public void onStop() {
    }
}
