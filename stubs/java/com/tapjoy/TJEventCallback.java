// Stand-in for the Tapjoy SDK's TJEventCallback: what happens to a sent TJEvent.
package com.tapjoy;

public interface TJEventCallback {
	void sendEventCompleted(TJEvent event, boolean contentAvailable);
	void sendEventFail(TJEvent event, TJError error);
	void contentIsReady(TJEvent event, int contentAmountAvailable);
	void contentDidShow(TJEvent event);
	void contentDidDisappear(TJEvent event);
	void didRequestAction(TJEvent event, TJEventRequest request);
}
