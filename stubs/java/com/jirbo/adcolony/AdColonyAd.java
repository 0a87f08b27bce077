// Stand-in for the AdColony SDK's AdColonyAd: an ad and whether it was shown to its end.
package com.jirbo.adcolony;

public class AdColonyAd {
	volatile boolean shown;

	public boolean shown() {
		return shown;
	}
}
