// Stand-in for the publisher's sign-in SDK (no servers here): it answers with accounts of its own
// making, keeps what was bound and the invites made, and takes no payment.
package com.ngames.game321sdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.share.widget.GameRequestDialog;
import com.ngames.game321sdk.bean.AccountResult;
import com.ngames.game321sdk.bean.BaseResult;
import com.ngames.game321sdk.bean.Data;
import com.ngames.game321sdk.bean.TokenLoginResult;
import com.ngames.game321sdk.facebook.FacebookSocialHelper;
import com.ngames.game321sdk.googlepay.BillingCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NgamesSdk {

	public static final int LOGIN_REQUEST = 54207;
	public static final int LOGIN_OK = 5321;
	public static final int FACEBOOK = 1, GOOGLE = 2, TELRATRO = 3;

	private static int sNextId = 1000;

	private final FacebookSocialHelper facebookHelper = new FacebookSocialHelper();
	private final Map<String, List<String>> invitations = new HashMap<>();
	private String guestId;
	private boolean boundGoogle, boundFacebook;
	private BindCallback pendingGoogleBind;

	public interface TokenLoginCallback {
		void onError(BaseResult error);

		void onSuccess(TokenLoginResult.Data data);
	}

	public interface CheckBindCallback {
		void onError(BaseResult result);

		void onSuccess(boolean isBind, boolean isBindFb);
	}

	public interface RegisterCallback {
		void onError(BaseResult error);

		void onSuccess(AccountResult result);
	}

	public interface BindCallback {
		void onError(BaseResult error);

		void onSuccess(AccountResult result);
	}

	public interface FbInvitationsNumberCallback {
		void onError(BaseResult error);

		void onSuccess(List<String> list);
	}

	public static NgamesSdk getInstance(Activity activity, Context context, String language) {
		return new NgamesSdk();
	}

	public static synchronized String nextId() {
		return String.valueOf(sNextId++);
	}

	/** A new account: its id from the counter, a random token, and a Facebook user id for Facebook. */
	static AccountResult newAccount(int accountType, String msg) {
		String id = nextId();
		return new AccountResult(accountType, new Data(id, UUID.randomUUID().toString(), accountType == FACEBOOK ? "fb" + id : ""), msg);
	}

	public void setLoginSupport(boolean google, boolean facebook, boolean telratro) {
		System.out.println("sdk: login support google=" + google + " facebook=" + facebook + " telratro=" + telratro);
	}

	public void guestLogin(TokenLoginCallback callback) {
		if (guestId == null)
			guestId = nextId();
		callback.onSuccess(new TokenLoginResult.Data(guestId, UUID.randomUUID().toString()));
	}

	public void checkGuestBind(CheckBindCallback callback) {
		callback.onSuccess(boundGoogle, boundFacebook);
	}

	public void loginTelraTro(RegisterCallback callback) {
		callback.onSuccess(newAccount(TELRATRO, "signed in"));
	}

	public void bindFacebook(BindCallback callback) {
		boundFacebook = true;
		callback.onSuccess(newAccount(FACEBOOK, "bound"));
	}

	/** The bind ends when the Google sign-in's result reaches handleActivityResult. */
	public void bindGoogle(BindCallback callback) {
		pendingGoogleBind = callback;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (pendingGoogleBind == null || requestCode != LOGIN_REQUEST)
			return false;
		BindCallback callback = pendingGoogleBind;
		pendingGoogleBind = null;
		if (resultCode == LOGIN_OK) {
			boundGoogle = true;
			AccountResult account = (AccountResult) data.getSerializableExtra("LOGIN_USER");
			callback.onSuccess(new AccountResult(account.getAccountType(), account.getData(), "bound"));
		} else {
			callback.onError(new BaseResult("Google sign-in ended with " + resultCode));
		}
		return true;
	}

	public void purchaseByThird(Activity activity, String serverId, String serverName, String roleName, String productId, BillingCallback callback) {
		callback.onError(-1);
	}

	public void setSid(String serverId) {
		System.out.println("sdk: server " + serverId);
	}

	public void setRoleName(String roleName) {
		System.out.println("sdk: role " + roleName);
	}

	public void showPop() {
		System.out.println("sdk: pop-up shown");
	}

	public FacebookSocialHelper getFacebookSocialHelper() {
		return facebookHelper;
	}

	public void putInvitationsNumber(String activityId, GameRequestDialog.Result result) {
		invitations.put(activityId, result.getRequestRecipients());
	}

	public void getFbInviteNums(String activityId, FbInvitationsNumberCallback callback) {
		callback.onSuccess(invitations.getOrDefault(activityId, new ArrayList<String>()));
	}

	public void onConfigurationChanged() {
		System.out.println("sdk: configuration changed");
	}

	public void onResume() {
		System.out.println("sdk: resumed");
	}

	public void onDestroy() {
		System.out.println("sdk: destroyed");
	}
}
