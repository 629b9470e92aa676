// Stand-in for the ads SDK's AdRequest (not served here): an empty request, no targeting.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
