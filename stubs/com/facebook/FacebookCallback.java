// Stand-in for the Facebook SDK's FacebookCallback: the answer of a Facebook dialog.
package com.facebook;

public interface FacebookCallback<T> {

	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
