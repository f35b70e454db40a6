// Stand-in for the Facebook sign-in SDK (a sign-in service that can't be had here).
// DialogError is the error a stand-in dialog reports when it cannot run.
package com.facebook.android;

/**
 * An error raised while showing a (stand-in) Facebook dialog.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String failingUrl;

	/** Creates an error with a message, a code and the address that failed. */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	@Override
	public String toString() {
		return super.toString() + " [code=" + errorCode + ", url=" + failingUrl + "]";
	}
}
