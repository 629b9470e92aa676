/*
 * Shows the effect's interstitial ad when run.
 */
package com.syvevex.photo.effects;

class ShowDialogRunnable implements Runnable {
    final NegativePhotoEffect effect;

	ShowDialogRunnable(NegativePhotoEffect photoEffect)
	{
		effect= photoEffect;
	}
	
	@Override
	public void run() {
		effect.interstitialAd.show();
	}
}
