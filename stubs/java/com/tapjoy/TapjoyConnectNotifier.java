// Stand-in for the Tapjoy SDK's TapjoyConnectNotifier: result of a connect.
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();
	void connectFail();
}
