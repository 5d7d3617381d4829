// Stand-in for the publisher SDK's BaseResult: an error answer.
package com.ngames.game321sdk.bean;

public class BaseResult {
	private final String message;

	public BaseResult(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
