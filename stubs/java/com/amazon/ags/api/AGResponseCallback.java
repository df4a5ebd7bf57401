// Stand-in for Amazon GameCircle (com.amazon.ags.api): the callback that receives a request's response on the main looper.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T result);
}
