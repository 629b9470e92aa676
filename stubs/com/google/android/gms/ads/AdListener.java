// Stand-in for the ads SDK's AdListener (not served here): only the members this app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
