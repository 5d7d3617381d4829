// Stand-in for the publisher SDK's account data.
package com.ngames.game321sdk.bean;

import java.io.Serializable;

public class Data implements Serializable {
	private final String id;
	private final String token;
	private final String fbUserId;

	public Data(String id, String token, String fbUserId) {
		this.id = id;
		this.token = token;
		this.fbUserId = fbUserId;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getFbUserId() {
		return fbUserId;
	}
}
