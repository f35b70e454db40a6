// Stand-in for the Facebook sign-in SDK (a sign-in service that can't be had here).
// FacebookError is the error the stand-in reports through its listeners.
package com.facebook.android;

/**
 * An error reported by the (stand-in) Facebook service.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorType;
	private final int errorCode;

	/** Creates an error with a message only. */
	public FacebookError(String message) {
		this(message, null, 0);
	}

	/** Creates an error with a message, an error type such as "OAuthException" and a code. */
	public FacebookError(String message, String type, int code) {
		super(message);
		this.errorType = type;
		this.errorCode = code;
	}

	@Override
	public String toString() {
		return super.toString() + " [type=" + errorType + ", code=" + errorCode + "]";
	}
}
