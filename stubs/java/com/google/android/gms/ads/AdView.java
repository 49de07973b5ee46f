// Stand-in for Google's mobile ads AdView (not available from a registry). No ad service is
// rebuilt: the view shows nothing of its own and every load reports that no ad came, so the
// app's own banner stays in place.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	/** The error code handed to onAdFailedToLoad: no ad was available. */
	private static final int NO_FILL = 3;

	private AdListener listener;

	/** Used when the view is declared in a layout. */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Reports, on the main looper, that no ad came. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(NO_FILL);
				}
			}
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	/** Drops the listener so a pending report does not reach a destroyed activity. */
	public void destroy() {
		listener = null;
	}
}
