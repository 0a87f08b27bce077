// Stand-in for the Tapjoy SDK's TJEvent: a placement whose content is a video that plays to its end.
package com.tapjoy;

import android.content.Context;

public class TJEvent {
	static final int VIDEO_VIEW = 3;
	private final String name;
	private final TJEventCallback callback;
	private boolean preload;
	private volatile boolean available, ready;

	public TJEvent(Context context, String name, TJEventCallback callback) {
		this.name = name;
		this.callback = callback;
	}

	public String getName() {
		return name;
	}

	public void enablePreload(boolean preload) {
		this.preload = preload;
	}

	public boolean isContentAvailable() {
		return available;
	}

	public boolean isContentReady() {
		return ready;
	}

	/** Asks for content: the answer, with content available when connected, and the preload come later. */
	public void send() {
		final boolean connected = TapjoyConnect.getTapjoyConnectInstance() != null;
		TapjoyConnect.post(new Runnable() {
			public void run() {
				if (!connected) {
					callback.sendEventFail(TJEvent.this, new TJError("not connected"));
					return;
				}
				available = true;
				callback.sendEventCompleted(TJEvent.this, true);
				if (preload) TapjoyConnect.post(new Runnable() {
					public void run() {
						ready = true;
						callback.contentIsReady(TJEvent.this, 1);
					}
				});
			}
		});
	}

	/** Plays the available content once, later on the main thread. */
	public void showContent() {
		if (!available) return;
		available = false;
		ready = false;
		TapjoyConnect.post(new Runnable() {
			public void run() {
				play(true);
				TapjoyConnect.post(new Runnable() {
					public void run() {
						play(false);
					}
				});
			}
		});
	}

	private void play(boolean open) {
		TapjoyConnect c = TapjoyConnect.getTapjoyConnectInstance();
		TapjoyViewNotifier view = c == null ? null : c.viewNotifier;
		TapjoyVideoNotifier video = c == null ? null : c.videoNotifier;
		if (open) {
			callback.contentDidShow(this);
			if (view != null) {
				view.viewWillOpen(VIDEO_VIEW);
				view.viewDidOpen(VIDEO_VIEW);
			}
			if (video != null) video.videoStart();
		} else {
			if (video != null) video.videoComplete();
			if (view != null) {
				view.viewWillClose(VIDEO_VIEW);
				view.viewDidClose(VIDEO_VIEW);
			}
			callback.contentDidDisappear(this);
		}
	}
}
