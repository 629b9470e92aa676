/*
 * Listens for an ad closing, then calls back into NegativePhotoEffect so the next interstitial ad
 * starts loading.
 */
package com.syvevex.photo.effects;

import com.google.android.gms.ads.AdListener;

class AdCloseListener extends AdListener{
    final NegativePhotoEffect effect;

	AdCloseListener(NegativePhotoEffect effect)
	{
		this.effect=effect;
	}
	
	@Override
	public void onAdClosed() {
		super.onAdClosed();
		effect.loadInterstitialAd();
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
	}	
}
