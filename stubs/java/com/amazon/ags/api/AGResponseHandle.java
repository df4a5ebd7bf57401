// Stand-in for Amazon GameCircle (com.amazon.ags.api): the handle of a request; its callback receives the response on the main looper.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T> {
	private final T mResponse;

	public AGResponseHandle(T response) {
		mResponse = response;
	}

	public void setCallback(AGResponseCallback<T> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(mResponse));
	}
}
