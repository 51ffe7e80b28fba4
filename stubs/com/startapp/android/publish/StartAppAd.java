// Stand-in for the StartApp ad SDK, which is not served here: no ad is ever shown.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	/**
	 * The context is ignored; the real StartAppAd keeps it to load and show ads.
	 */
	public StartAppAd(Context context) {
	}

	public void showAd() {
	}

	public void onResume() {
	}
}
