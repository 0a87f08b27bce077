// Stand-in for the Tapjoy SDK's TapjoyOffersNotifier: answer to showing the offer wall.
package com.tapjoy;

public interface TapjoyOffersNotifier {
	void getOffersResponse();
	void getOffersResponseFailed(String error);
}
