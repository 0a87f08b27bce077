package com.welberex.treasuresofmontezuma4.gplay.freemium;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The game's expansion file downloader, started and bound by TOM4JNIExpansionAPKHelper.
 */
public class TOM4JNIDownloaderService extends DownloaderService
{
}
