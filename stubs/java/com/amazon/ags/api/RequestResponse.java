// Stand-in for Amazon GameCircle (com.amazon.ags.api): a request's response; an error when the client asked has been released.
package com.amazon.ags.api;

public class RequestResponse {
	private final boolean mError;

	public RequestResponse(boolean error) {
		mError = error;
	}

	public boolean isError() {
		return mError;
	}
}
