/*
 * Receives the outcome of one purchase: success, cancel or error.
 */
package com.torromex.animarium.model.shop;

interface PurchaseCallback {

    void onSuccess();

    void onCancel();

    void onError();

}
