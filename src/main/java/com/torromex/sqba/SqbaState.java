/*
 * Holds the list of banners stored on the device. The copy constructor and getCopyLocalBannerList
 * copy each LocalBanner, while getLocalBannerList and setLocalBannersList share the list itself.
 */
package com.torromex.sqba;

import com.torromex.sqba.entities.LocalBanner;

import java.util.ArrayList;
import java.util.List;

public class SqbaState {
	private List<LocalBanner> localBannerList = new ArrayList<>();

	public SqbaState() {
	}

	/**
	 * A null or empty source list leaves this state with its own fresh empty list.
	 */
	public SqbaState(SqbaState sqbaState) {
		//copy localBannerList
		if (sqbaState.localBannerList != null && sqbaState.localBannerList.size() > 0) {
			localBannerList = new ArrayList<>(sqbaState.localBannerList.size());
			for (LocalBanner localBanner : sqbaState.localBannerList) {
				localBannerList.add(new LocalBanner(localBanner));
			}
		}
	}

	/**
	 * Each banner is rebuilt through the copy constructor, so callers can change the returned
	 * items without touching this state.
	 */
	public List<LocalBanner> getCopyLocalBannerList() {
		List<LocalBanner> localBanners = new ArrayList<>(localBannerList.size());

		for (LocalBanner localBanner: localBannerList) {
			localBanners.add(new LocalBanner(localBanner));
		}

		return localBanners;
	}

	public List<LocalBanner> getLocalBannerList() {
		return localBannerList;
	}

	/**
	 * Stores the reference as given; a null list would make getCopyLocalBannerList throw on
	 * size().
	 */
	public void setLocalBannersList(List<LocalBanner> localBannersList) {
		this.localBannerList = localBannersList;
	}
}
