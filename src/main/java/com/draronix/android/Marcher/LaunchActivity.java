package com.draronix.android.Marcher;

import android.os.Bundle;

import com.draronix.android.Marcher.Util.Constant;

/**
 * The program's start: fetches the cache files while the launch screen shows,
 * then BaseScreen moves on to the home screen.
 */
public class LaunchActivity extends BaseScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_layout);

		// Without a network, the files already kept on the device are used instead of fetching
		// them.
		if (isNetworkAvailable()) {
			apiCallsGetLocationCacheFile();
		} else {
			getCachedFile(Constant.OPERATION_LAUNCH_NO_NETWORK);
		}
	}
}
