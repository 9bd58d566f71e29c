/*
 * Base for platform-specific purchase flows: a subclass implements requestPurchase, looks items up
 * through the supplier and reports outcomes through the observer, both fixed at construction.
 */
package com.torromex.animarium.model.shop.purchase;

public abstract class PurchasePlatformResolver {
    private static final String LOG_TAG = PurchasePlatformResolver.class.getSimpleName();


    private IPurchaseResolverDataSupplier supplier;
    protected IPurchaseResolverDataSupplier getSupplier() {
        return supplier;
    }

    private IPlatformObserver observer;
    protected IPlatformObserver getObserver() {
        return observer;
    }


    /**
     * Neither argument is checked for null; subclasses reach them only through the protected
     * getters.
     */
    protected PurchasePlatformResolver(IPurchaseResolverDataSupplier supplier, IPlatformObserver observer) {
        this.supplier = supplier;
        this.observer = observer;
    }


    public abstract void requestPurchase(String purchaseId);
}
