/*
 * An image button that shows the sign-out or the sign-in picture for a Facebook session. init()
 * reads the session's state once and sets the matching image on the UI thread.
 */
package com.draronix.android.Marcher.Facebook;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.draronix.android.Marcher.R;
import com.facebook.android.Facebook;

/**
 * Function - The Facebook button, showing sign-out while the session is valid
 * and sign-in otherwise
 */
public class LoginButton extends ImageButton {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, int requestCode, final Facebook facebook,
			String[] permissions) {
		// Posting to the UI thread lets init() be called from any thread, since the view may only
		// be changed on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The choice is made when this runnable runs, so the picture matches the session
				// as it was then.
				setImageResource(facebook.isSessionValid() ? R.drawable.facebook_logout
						: R.drawable.facebook_login);
			}
		});
	}
}
