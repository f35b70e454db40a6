package com.draronix.android.Marcher.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.draronix.android.Marcher.GameActivity;

/**
 * Function - A seek arrow of the reward player; when a press on it ends, the
 * game applies the seek that its long press counted
 */
public class ArrowKeyButton extends ImageView {

	private GameActivity gameActivity;

	public ArrowKeyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGameActivity(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view handles the touch first, so clicks and long presses still register, and its
		// answer is returned unchanged.
		boolean handled = super.onTouchEvent(event);
		int action = event.getAction();
		if (gameActivity != null
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			gameActivity.cancelLongPress();
		}
		return handled;
	}
}
