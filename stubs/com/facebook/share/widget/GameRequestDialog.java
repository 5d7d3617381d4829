// Stand-in for the Facebook SDK's GameRequestDialog: the result of a game request (invite).
package com.facebook.share.widget;

import java.util.List;

public class GameRequestDialog {

	public static final class Result {
		final String requestId;
		final List<String> recipients;

		public Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}
}
