/*
 * Abstracts what each platform supplies to the shared game code: email, opening another app, exit
 * with given strings, teardown, app and device info, the VK social wrapper, analytics events, a
 * link string, and a factory for purchase resolvers bound to a data supplier and an observer.
 */
package com.torromex.animarium.controller;

import com.torromex.animarium.model.events.FabricAnswerEvent;
import com.torromex.animarium.model.shop.purchase.IPlatformObserver;
import com.torromex.animarium.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.animarium.model.shop.purchase.PurchasePlatformResolver;
import com.torromex.animarium.model.social.VKSocialWrapper;
import com.torromex.animarium.view.ExitStrings;

public interface PlatformConnector {

	void sendEmail(String subject, String email, String message);
	void openApp(String scheme, String pack);
	void exit(ExitStrings exitStrings);
	void destroy();

	String getAppVersion();
    String getDeviceInfo();

	VKSocialWrapper getVkSocialWrapper();

    void sendAnswersEvent(FabricAnswerEvent.Type type, String eventName);

	String blackBearsAppsLink();

	PurchasePlatformResolver generatePurchaseResolver(IPurchaseResolverDataSupplier dataSupplier, IPlatformObserver observer);
}
