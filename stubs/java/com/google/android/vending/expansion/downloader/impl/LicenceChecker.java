package com.google.android.vending.expansion.downloader.impl;

/**
 * Licence-server stand-in: takes the place of the Play licence server that the downloader asks
 * before any download. It holds no key and always refuses.
 */
final class LicenceChecker
{
	private LicenceChecker()
	{
	}

	static boolean allows(String packageName)
	{
		return false;
	}
}
