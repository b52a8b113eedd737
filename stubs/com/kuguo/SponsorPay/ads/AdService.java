// Stand-in for the banner, interstitial and offerwall SDKs, which can't be had: nothing is shown and the offerwall grants no points. It only counts the calls.
package com.kuguo.SponsorPay.ads;

public class AdService {
	public boolean bannerShown = false;
	public int interstitials = 0;
	public int offerwallOpened = 0;

	public void showBanner() {
		bannerShown = true;
	}

	public void hideBanner() {
		bannerShown = false;
	}

	public void showInterstitial() {
		interstitials++;
	}

	public void openOfferwall() {
		offerwallOpened++;
	}
}
