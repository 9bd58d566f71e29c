/*
 * Lists the events passed between the fragments and their host activity; each constant also
 * carries a payload and an opened flag, which the receiver uses to handle the event only once.
 */
package com.torromex.vksociallibrary.controller;

public enum FragmentEvents {
    OPEN_FRAGMENT_GROUPS,
    LOG_IN,
    JOIN_GROUP_WITHOUT_LOG_IN,
    CLOSE_VK_BASE,
    SHOW_NOTIFICATION,
    OPENED_FRAGMENT_INVITE_FRIENDS,
    OPENED_FRAGMENT_FRIENDS_IN_APP,
    OPENED_FRAGMENT_SETTINGS,
    OPENED_FRAGMENT_FRIENDS,
    OPEN_FRAGMENT_INVITE,
    OPEN_FRAGMENT_FRIENDS_IN_APP,
    OPEN_LINK,
    LOG_OUT,
    COUNT_FRIEND_IN_APP,
    RELOAD_GROUPS,
    RELOAD_ALL,
    SHOW_ERROR_DIALOG;

    private Object object;
    private Boolean isOpened = false;

    /**
     * Each constant is a single shared instance, so this overwrites the payload and the flag for
     * every holder of that constant; passing false rearms the event for the receiver.
     */
    public FragmentEvents setObjects(Object object, Boolean open) {
        isOpened = open;
        this.object = object;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public Boolean isOpened() {
        return isOpened;
    }

    public void open() {
        isOpened = true;
    }
}
