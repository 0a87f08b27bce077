// Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier: points were added to the balance.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
