package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the Play expansion downloader's IStub: the client's end of the connection to the
 * download service.
 */
public interface IStub
{
	void connect(Context c);

	void disconnect(Context c);

	/** The messenger the service reports to. */
	Messenger getMessenger();
}
