// Stand-in for the publisher SDK's TokenLoginResult: the guest account of a token sign-in.
package com.ngames.game321sdk.bean;

public class TokenLoginResult {

	public static class Data {
		private final String id;
		private final String guest;

		public Data(String id, String guest) {
			this.id = id;
			this.guest = guest;
		}

		public String getId() {
			return id;
		}

		public String getGuest() {
			return guest;
		}
	}
}
