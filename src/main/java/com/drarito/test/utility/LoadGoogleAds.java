package com.drarito.test.utility;

import android.content.Context;

import com.drarito.test.Controller;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LoadGoogleAds {
	// Every fifth call asks for an interstitial ad, and returns it
	public static InterstitialAd adGoogleads(Context context, AdRequest adRequest) {
		Controller.showAfter5++;
		if (Controller.showAfter5 < 5)
			return null;
		Controller.showAfter5 = 0;
		InterstitialAd interstitial = new InterstitialAd(context);
		interstitial.loadAd(adRequest);
		return interstitial;
	}
}
