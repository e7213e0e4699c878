// Stand-in for Scoreloop's callback type (the scores service is not rebuilt).
package com.scoreloop.client.android.core.model;

public interface Continuation<T> {
	void withValue(T value, Exception error);
}
