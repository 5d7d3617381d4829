/*
 * Connects a Unity game to the ngames SDK, Facebook, JPush and a store billing module, and reports
 * results back to the Unity object "NtModule" as JSON messages. The constructor reads
 * LocalConfig.json to pick the pay method, auth method and web center URL. It then starts a thread
 * that loads an account whitelist, which later decides whether a purchase goes to analytics.
 * appStartup must run next, because it creates mSdk and the billing module that most later calls
 * use. Login results from SDK callbacks and from onActivityResult all pass through onLogin, which
 * keeps mUserId and mAccount for later purchases and analytics.
 */
package com.belvator.ntmodule;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;
import com.ngames.game321sdk.bean.AccountResult;
import com.ngames.game321sdk.bean.BaseResult;
import com.ngames.game321sdk.bean.Data;
import com.ngames.game321sdk.bean.TokenLoginResult;
import com.ngames.game321sdk.facebook.FacebookSocialHelper;
import com.ngames.game321sdk.google.GoogleSocialHelper;
import com.ngames.game321sdk.googlepay.BillingCallback;
import com.ngames.game321sdk.googlepay.GoogleBillingSupport;
import com.ngames.game321sdk.samsung.SamsungBillingSupport;
import com.ngames.game321sdk.sdk.NgamesSdk;
import com.unity3d.player.UnityPlayer;

import cn.jpush.android.api.JPushInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one login session and at most one pending purchase at a time. Methods that use mSdk or a
 * billing module need appStartup to have run first.
 */
class NtModuleImpl
{
    /**
     * Catalog filled by iapGetProductInfo. iapBuyProduct looks up the requested ProductID here and
     * does nothing when the lookup gives null.
     */
    private IapProducts mProducts = new IapProducts();

    private NgamesSdk mSdk;
    /**
     * Accounts, in the "ngames_" plus user id form kept in mAccount, whose purchases are not sent
     * to analytics. The constructor's background thread fills it, and it stays null until that
     * load succeeds; while it is null every purchase is recorded.
     */
    private List<String> mPayLogWhiteList;

    /**
     * Set by onLogin to "ngames_" plus the user id, or to "" after a failed login. It is read only
     * by the whitelist checks in the purchase callbacks.
     */
    private String mAccount = "";
    /**
     * Role and server details from the latest infoUpdate. They are passed to every purchase call,
     * and the server id also tags the purchase analytics event.
     */
    private String mRoleId = "";
    private String mRoleName = "";
    private String mServerId = "";
    private String mServerName = "";
    private String mGoogleKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Starts true and is recomputed only after a guest login, from the SDK's bind check; the other
     * login paths leave it unchanged.
     */
    private boolean mIsGuest = true;
    /**
     * Count of invited friends, refreshed by updateInviteNum and by a successful invite. The
     * failure and cancel invite messages report its current value.
     */
    private int mInviteNum = 0;

    /**
     * Id of the logged-in user, or "" when there is none. authLogin clears it, and onLogin
     * compares a new id against it to choose between _OnLogin and _OnLogout.
     */
    private String mUserId = "";


    /**
     * appStartup creates at most one of these, matching mPayMethod; both stay null for TelraTro.
     * Only the Google Play module receives the lifecycle and activity-result calls below.
     */
    private GoogleBillingSupport mLastGooglePlayPayModule = null;
    private SamsungBillingSupport mLastSamsungPayModule = null;

    private PayMethod mPayMethod = PayMethod.GooglePlay;
    private AuthMethod mAuthMethod = AuthMethod.GooglePlay;
    /**
     * Activity id passed to the SDK when storing and fetching Facebook invite counts.
     */
    private String mFbActivityId = "1";
    /**
     * Created lazily, and stays null while the Facebook SDK is not initialized, so event logging
     * does nothing until then.
     */
    private AppEventsLogger mFBLogger = null;

    /**
     * Blocks a second buy while one is pending. It is set when a purchase starts and cleared only
     * by a billing callback's onPurchased or onError, so buys requested before either fires are
     * ignored.
     */
    private boolean mPurchasing = false;
    /**
     * Dollar price of the purchase in flight, read by the purchase callbacks for analytics.
     * iapBuyProduct overwrites it before each purchase.
     */
    private float mLastPurchasePrice = 0.99f;

    /**
     * Reads the web center URL, pay method and auth method from the LocalConfig.json asset. Any
     * failure, such as a missing asset or key, is printed and stops the reading, so values not yet
     * set keep their field defaults.
     */
    private void readConfig()
    {
        try {
            InputStream is = UnityPlayer.currentActivity.getResources().getAssets().open("LocalConfig.json");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            String config = new String(buffer, "UTF-8");


            JSONObject jo = new JSONObject(config);

            mWebCenterUrl = jo.getString("WebCenterUrl");
            String payMethod = jo.getString("PayMethod");

            // Names match case-insensitively. An unrecognized pay method leaves mPayMethod at its
            // previous value, which is GooglePlay by default.
            if (payMethod.equalsIgnoreCase("GooglePlay"))
            {
                mPayMethod = PayMethod.GooglePlay;
            }
            else
                if (payMethod.equalsIgnoreCase("Samsung"))
                {
                    mPayMethod = PayMethod.Samsung;
                }
                else

                    if (payMethod.equalsIgnoreCase("TelraTro"))
                    {
                        mPayMethod = PayMethod.TelraTro;
                    }


            String authMethod = jo.getString("AuthMethod");

            // Unlike the pay method, any unrecognized auth method, for example "Google", falls
            // back to GooglePlay explicitly.
            if (authMethod.equalsIgnoreCase("TelraTro"))
            {
                mAuthMethod = AuthMethod.TelraTro;
            }
            else if (authMethod.equalsIgnoreCase("Samsung"))
            {
                mAuthMethod = AuthMethod.Samsung;
            }
            else
            {
                mAuthMethod = AuthMethod.GooglePlay;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Performs a blocking GET and returns the body with its line breaks dropped; for example, the
     * lines "[\"a\"," and "\"b\"]" give "[\"a\",\"b\"]". Any failure, including an error status
     * that makes getInputStream throw, is printed and yields null. Because the call blocks, the
     * constructor runs it on a separate thread.
     */
    public String executeHttpGet(String urlString) {

        InputStreamReader in = null;
        String results = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            in = new InputStreamReader(conn.getInputStream());
            BufferedReader buffer = new BufferedReader(in);
            String inputLine = null;
            StringBuffer bs = new StringBuffer();
            while ((inputLine = buffer.readLine()) != null) {
                bs.append(inputLine);
            }
            results = bs.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection and the reader are released on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    /**
     * Its initializer runs before the constructor body, so the value readConfig assigns is not
     * overwritten, even though the field is declared after the methods.
     */
    private String mWebCenterUrl = "";

    /**
     * Loads the config synchronously, then fetches the whitelist in the background. The request
     * URL is mWebCenterUrl with "api/paylogwhitelist" appended, so the configured value needs a
     * trailing slash, and an empty URL makes the request fail.
     */
    NtModuleImpl()
    {
        readConfig();

        new Thread()   {
            @Override
            public void run()
            {
                try {
                    String paylist = executeHttpGet(mWebCenterUrl + "api/paylogwhitelist");
                    // A null or non-array response throws here, before the list is assigned. The
                    // catch prints the error and mPayLogWhiteList stays null, so every purchase is
                    // then recorded.
                    JSONArray jar = new JSONArray(paylist);
                    mPayLogWhiteList = new LinkedList<String>();
                    for(int i = 0; i < jar.length(); ++i){
                        mPayLogWhiteList.add(jar.getString(i));
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Creates the SDK and the billing module chosen by config, tells Unity the app is loaded, and
     * sets login support by auth method. The params argument is not read.
     */
    public void appStartup(String params) {

        // Every later use of mSdk depends on this call. The lifecycle and activity-result handlers
        // check mSdk for null, so they do nothing with it if called before this.
        mSdk = NgamesSdk.getInstance(UnityPlayer.currentActivity, UnityPlayer.currentActivity, "en");

        initAppEventsLogger();

        UnityPlayer.UnitySendMessage("NtModule", "_OnAppLoaded", "{}");
        Log.d("Unity", "appStartup");

        // TelraTro and Samsung get the same flags. Any other auth method, including GooglePlay,
        // gets the other set.
        switch (mAuthMethod)
        {
            case TelraTro:
                mSdk.setLoginSupport(false, true, true);
                break;
            case Samsung:
                mSdk.setLoginSupport(false, true, true);
                break;
            default:
                mSdk.setLoginSupport(true, true, false);
                break;
        }

        // A billing module is created only for GooglePlay and Samsung. TelraTro purchases go
        // through mSdk.purchaseByThird on each buy.
        switch (mPayMethod)
        {
            case GooglePlay:
                // This callback, the Samsung one below and the TelraTro one in iapBuyProduct all
                // work the same way. Each clears mPurchasing, sends _OnPurchased with the
                // ProductID, and records a USD purchase at mLastPurchasePrice unless the account
                // is whitelisted. purchaseInfo and errcode are not read, and an error sends
                // nothing to Unity.
                mLastGooglePlayPayModule = GoogleBillingSupport.newBillingInstance(UnityPlayer.currentActivity, mGoogleKey, new BillingCallback() {
                    @Override
                    public void onPurchased(String pid, String purchaseInfo) {
                        // 游戏做自身的一些处理
                        mPurchasing = false;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("ProductID", pid);
                            UnityPlayer.UnitySendMessage("NtModule", "_OnPurchased", jo.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Recorded only when an analytics instance exists and the whitelist is
                        // either not loaded or does not contain the current account.
                        if (NtModule.mAnalyticsSdk != null && (mPayLogWhiteList == null || !mPayLogWhiteList.contains(mAccount))) {
                            NtModule.mAnalyticsSdk.recordPurchaseEvent(pid, "Gems", mLastPurchasePrice, "USD", mServerId);
                        }
                    }

                    @Override
                    public void onError(int errcode) {
                        mPurchasing = false;
                    }

                    @Override
                    public void onBillingInitialized() {

                    }
                });
                break;
            case Samsung:
                // Same handling as the Google Play callback; only the billing module differs.
                mLastSamsungPayModule = SamsungBillingSupport.getInstance(UnityPlayer.currentActivity, new BillingCallback() {
                    @Override
                    public void onPurchased(String pid, String purchaseInfo) {
                        // 游戏做自身的一些处理
                        mPurchasing = false;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("ProductID", pid);
                            UnityPlayer.UnitySendMessage("NtModule", "_OnPurchased", jo.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (NtModule.mAnalyticsSdk != null && (mPayLogWhiteList == null || !mPayLogWhiteList.contains(mAccount))) {
                            NtModule.mAnalyticsSdk.recordPurchaseEvent(pid, "Gems", mLastPurchasePrice, "USD", mServerId);
                        }
                    }

                    @Override
                    public void onError(int errcode) {
                        mPurchasing = false;
                    }

                    @Override
                    public void onBillingInitialized() {

                    }
                });
                break;
        }

    }

    /**
     * Registers products from {"data":[...]}, where each entry needs ProductID, Price and Gems.
     * Price and Gems are read as ints, and Gems is cast to float before concatenation, so Gems 100
     * gives the name "100.0Gems". A bad entry stops the loop but keeps the entries added before
     * it.
     */
    public void iapGetProductInfo(String params) {

        try {
            JSONObject jo = new JSONObject(params);
            JSONArray prodarr = jo.getJSONArray("data");

            for (int i = 0; i < prodarr.length(); ++i) {
                JSONObject json = prodarr.getJSONObject(i);
                String pid = json.getString("ProductID");
                // The price is stored as given. iapBuyProduct scales it by 0.01, so 99 means 0.99
                // dollars.
                float price = json.getInt("Price");
                String pname = (float) json.getInt("Gems") + "Gems";

                mProducts.addProduct(pname, pname, price, pid);
            }

        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Starts a purchase for a registered product, by the configured pay method, when no purchase
     * is pending. It returns false on every path; success or failure arrives later through the
     * billing callbacks. orderSerial and balance are not read.
     */
    public boolean iapBuyProduct(String productID, String orderSerial, int balance) {
        IapProduct product = mProducts.getProduct(productID);

        if (product != null && !mPurchasing) {

            switch(mPayMethod)
            {
                case GooglePlay:
                    mPurchasing = true;
                    // For example, a stored price of 499 gives 4.99 for the analytics event.
                    mLastPurchasePrice  = product.getPrice() * 0.01f;
                    mLastGooglePlayPayModule.purchase(productID, mUserId, mRoleName, mServerId, mServerName);
                    break;
                case Samsung:
                    mPurchasing = true;
                    mLastPurchasePrice = product.getPrice() * 0.01f;
                    mLastSamsungPayModule.purchase(productID, mUserId, mRoleName, mServerId, mServerName);
                    break;
                case TelraTro:
                    mPurchasing = true;
                    mLastPurchasePrice = product.getPrice() * 0.01f;
                    // TelraTro has no billing module from appStartup, so each buy passes a new
                    // callback straight to the SDK.
                    mSdk.purchaseByThird(UnityPlayer.currentActivity, mServerId, mServerName, mRoleName, productID, new BillingCallback() {

                                @Override
                                public void onPurchased(String pid, String purchaseInfo) {
                                    mPurchasing = false;
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("ProductID", pid);
                                        UnityPlayer.UnitySendMessage("NtModule", "_OnPurchased", jo.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (NtModule.mAnalyticsSdk != null && (mPayLogWhiteList == null || !mPayLogWhiteList.contains(mAccount))) {
                                        NtModule.mAnalyticsSdk.recordPurchaseEvent(pid, "Gems", mLastPurchasePrice, "USD", mServerId);
                                    }
                                }

                                @Override
                                public void onError(int errcode) {
                                    mPurchasing = false;
                                }

                                @Override
                                public void onBillingInitialized() {

                                }
                            }
                    );
                    break;
            }
        }

        return false;

    }

    /**
     * Starts a login for the Platform named in params. Facebook and Google only launch their flows
     * and report nothing from this method. Guest and TelraTro report through SDK callbacks, and an
     * unknown platform or bad JSON reports a failed login right away.
     */
    public void authLogin(String params) {

        try {
            // Clearing the user id first makes onLogin treat the result as a fresh login: a
            // success sends _OnLogin rather than _OnLogout, and a cancel still sends an error.
            mUserId = "";
            JSONObject jo = new JSONObject(params);
            String platform = jo.getString("Platform");

            if (platform.equalsIgnoreCase("Facebook")) {
                FacebookSocialHelper.facebookLogin(UnityPlayer.currentActivity);
            } else if (platform.equalsIgnoreCase("Google")) {
                GoogleSocialHelper.googleLogin(UnityPlayer.currentActivity);
            } else if (platform.equalsIgnoreCase("Guest")) {
                mSdk.guestLogin(new NgamesSdk.TokenLoginCallback() {
                    @Override
                    public void onError(BaseResult error) {
                        onLogin(0, "", "", "", false);
                    }

                    @Override
                    public void onSuccess(final TokenLoginResult.Data data) {
                        mIsGuest = true;
                        // The user counts as a guest only while neither bind flag comes back true.
                        // A failed check reports a failed login, even though the guest login
                        // itself succeeded.
                        mSdk.checkGuestBind(new NgamesSdk.CheckBindCallback() {
                            @Override
                            public void onError(BaseResult result) {
                                onLogin(0, "", "", "", false);
                            }

                            @Override
                            public void onSuccess(boolean isBind, boolean isBindFb) {
                                mIsGuest = !isBind && !isBindFb;

                                // The guest value from the SDK takes the token slot, and the login
                                // type is always 0 on this path.
                                onLogin(0, data.getId(), data.getGuest(), "", false);
                            }
                        });
                    }
                });
            } else if (platform.equalsIgnoreCase("TelraTro")) {
                mSdk.loginTelraTro(new NgamesSdk.RegisterCallback() {
                    @Override
                    public void onError(BaseResult error) {
                        onLogin(0, "", "", "", false);
                    }

                    @Override
                    public void onSuccess(AccountResult result) {
                        onLogin(result.getAccountType(), result.getData().getId(), result.getData().getToken(), "", false);
                    }
                });
            } else {
                onLogin(0, "", "", "", false);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            onLogin(0, "", "", "", false);
        }
    }

    /**
     * Only notifies Unity; mUserId and mAccount are left as they are.
     */
    public void authLogout(String params) {
        UnityPlayer.UnitySendMessage("NtModule", "_OnLogout", "");
    }

    public boolean authIsGuest() {
        return mIsGuest;
    }

    /**
     * Binds the current account to Facebook or Google. Only a success is shown, as a toast; errors
     * and other platforms are ignored without a message. For Google the bind callback is
     * registered before the Google login flow starts.
     */
    public void authBindAccount(String param) {
        try {
            JSONObject jo = new JSONObject(param);

            String platform = jo.getString("Platform");
            if (platform.equalsIgnoreCase("Facebook")) {
                mSdk.bindFacebook(new NgamesSdk.BindCallback() {
                    @Override
                    public void onError(BaseResult error) {

                    }

                    @Override
                    public void onSuccess(AccountResult result) {
                        Toast.makeText(UnityPlayer.currentActivity, "Bind facebook account ok: " + result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (platform.equalsIgnoreCase("Google")) {
                mSdk.bindGoogle(new NgamesSdk.BindCallback() {
                    @Override
                    public void onError(BaseResult error) {
                    }

                    @Override
                    public void onSuccess(AccountResult result) {
                        Toast.makeText(UnityPlayer.currentActivity, "Bind google account ok: " + result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });

                GoogleSocialHelper.googleLogin(UnityPlayer.currentActivity);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores role and server details from params, which must contain Type, UUID, Name, ServerID
     * and ServerName. A missing key stops the update after the fields already assigned and skips
     * the invite refresh.
     */
    public void infoUpdate(String param) {

        try {
            JSONObject jsonObject = new JSONObject(param);
            String cmd = jsonObject.getString("Type");
            mRoleId = jsonObject.getString("UUID");
            mRoleName = jsonObject.getString("Name");
            mServerId = jsonObject.getString("ServerID");
            mServerName = jsonObject.getString("ServerName");

            // Only a PlayerLogin update pushes the role to the SDK and sets the push tag; for
            // example, ServerID "12" gives the tag "titan_svr_12". Other types just refresh the
            // fields and the invite count.
            if (cmd.equalsIgnoreCase("PlayerLogin")) {
                mSdk.setSid(mServerId);
                mSdk.setRoleName(mRoleName);
                mSdk.showPop();
                Set<String> tags = new HashSet<>();
                tags.add("titan_svr_" + mServerId);
                JPushInterface.setTags(UnityPlayer.currentActivity, 1, tags);
            }

            updateInviteNum();
        } catch (JSONException e) {
            Log.d("Unity", e.getLocalizedMessage());
        }
    }

    /**
     * Opens the system share chooser for the image file at the given path, using title as the
     * chooser title.
     */
    public void infoSharePhoto(String filename, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shares url through the SDK's Facebook helper; description and image are not used. Each
     * outcome shows a toast and sends _OnShareLink with Error set to "", "Cancel" or "Error".
     */
    public void infoShareLink(String title, String description, String url, String image) {

        mSdk.getFacebookSocialHelper().share(url, title, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(UnityPlayer.currentActivity, "succeed", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("Error", "");
                    UnityPlayer.UnitySendMessage("NtModule", "_OnShareLink", jo.toString());
                } catch (JSONException e) {
                    Log.d("Unity", e.getLocalizedMessage());
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(UnityPlayer.currentActivity, "canceled！", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("Error", "Cancel");
                    UnityPlayer.UnitySendMessage("NtModule", "_OnShareLink", jo.toString());
                } catch (JSONException e) {
                    Log.d("Unity", e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(UnityPlayer.currentActivity, "error！", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("Error", "Error");
                    UnityPlayer.UnitySendMessage("NtModule", "_OnShareLink", jo.toString());
                } catch (JSONException e) {
                    Log.d("Unity", e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Opens the Facebook request dialog and sends _OnInvite with Error, Num and UserIds. On
     * success the SDK records the request, then fetches the invite count, and only the success
     * path of that fetch reports recipients.
     */
    public void infoInvite(String message, String title) {
        mSdk.getFacebookSocialHelper().invite(
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // fb邀请好友结果回调
                        mSdk.putInvitationsNumber(mFbActivityId, result);
                        mSdk.getFbInviteNums(mFbActivityId, new NgamesSdk.FbInvitationsNumberCallback() {
                            @Override
                            public void onError(BaseResult error) {
                                Toast.makeText(UnityPlayer.currentActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                                try {
                                    JSONArray uids = new JSONArray();
                                    JSONObject jo = new JSONObject();
                                    jo.put("Error", error.getMessage());
                                    jo.put("Num", mInviteNum);
                                    jo.put("UserIds", uids);
                                    UnityPlayer.UnitySendMessage("NtModule", "_OnInvite", jo.toString());
                                } catch (JSONException e) {
                                    Log.d("Unity", e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onSuccess(List<String> list) {
                                // The list fetched from the SDK is not read. Num and UserIds come
                                // from this dialog's recipients, so three recipients give Num 3
                                // and their three ids.
                                mInviteNum = 0;
                                try {

                                    JSONArray uids = new JSONArray();

                                    List<String> friendIds = result.getRequestRecipients();
                                    if (friendIds != null && friendIds.size() > 0)
                                    {
                                        mInviteNum = friendIds.size();
                                        for(String id : friendIds)
                                        {
                                            uids.put(id);
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(UnityPlayer.currentActivity, "No invite.", Toast.LENGTH_SHORT).show();
                                    }

                                    JSONObject jo = new JSONObject();
                                    jo.put("Error", "");
                                    jo.put("Num", mInviteNum);
                                    jo.put("UserIds", uids);
                                    UnityPlayer.UnitySendMessage("NtModule", "_OnInvite", jo.toString());

                                    Toast.makeText(UnityPlayer.currentActivity, "succeed", Toast.LENGTH_SHORT).show();

                                } catch (JSONException e) {
                                    Log.d("Unity", e.getLocalizedMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(UnityPlayer.currentActivity, "canceled！", Toast.LENGTH_SHORT).show();
                        try {
                            JSONArray uids = new JSONArray();
                            JSONObject jo = new JSONObject();
                            jo.put("Error", "Cancel");
                            jo.put("Num", mInviteNum);
                            jo.put("UserIds", uids);
                            UnityPlayer.UnitySendMessage("NtModule", "_OnInvite", jo.toString());
                        } catch (JSONException e) {
                            Log.d("Unity", e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(UnityPlayer.currentActivity, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
                        try {
                            JSONArray uids = new JSONArray();
                            JSONObject jo = new JSONObject();
                            jo.put("Error", "Error");
                            jo.put("Num", mInviteNum);
                            jo.put("UserIds", uids);
                            UnityPlayer.UnitySendMessage("NtModule", "_OnInvite", jo.toString());
                        } catch (JSONException e) {
                            Log.d("Unity", e.getLocalizedMessage());
                        }
                    }
                }, title, message);
    }

    public String authGetChannel()
    {
        return "ngames";
    }

    /**
     * Logs a named Facebook app event. It first retries logger creation, in case the Facebook SDK
     * was not initialized at startup, and logs nothing if it still is not.
     */
    public void infoFBEvent(String eventName)
    {
        if (mFBLogger == null)
        {
            initAppEventsLogger();
        }

        try {
            if (mFBLogger != null) {
                mFBLogger.logEvent(eventName);
            }
        }
        catch (Exception ex)
        {
            Log.e("Unity", ex.getLocalizedMessage());
        }
    }

    /**
     * Leaves mFBLogger null when the Facebook SDK is not initialized, so callers must check it.
     */
    private void initAppEventsLogger()
    {
        try {
            if (FacebookSdk.isInitialized()) {
                mFBLogger = AppEventsLogger.newLogger(UnityPlayer.currentActivity);
            }
        }
        catch (Exception ex)
        {
            Log.e("Unity", ex.getLocalizedMessage());
        }
    }
    
    /**
     * Does nothing without an analytics instance. Malformed JSON is logged and no event is sent.
     */
    public void infoLogEvent(String eventName, String json) {
        if (NtModule.mAnalyticsSdk != null) {
            try {
                // Parsed only to reject malformed input; the event is sent without parameters.
                new JSONObject(json);
                NtModule.mAnalyticsSdk.recordEvent(eventName, new HashMap<String, String>());
            } catch (JSONException e) {
                Log.d("Unity", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Offers each activity result to analytics, then to the SDK, then to the Google Play module.
     * It returns true as soon as the SDK or the module reports the result handled. Otherwise the
     * two request codes below are turned into login results, and false is returned even then.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (NtModule.mAnalyticsSdk != null) {
            NtModule.mAnalyticsSdk.handleActivityResult(requestCode, resultCode, data);
        }
        if (mSdk!= null && mSdk.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (mLastGooglePlayPayModule != null && mLastGooglePlayPayModule.handleActivityResult(requestCode, resultCode, data))
        {
            return true;
        }
        else
            if (requestCode == 54207){

            // Result code 5321 with an account gives a login. A null account, 5322 or 5323 gives a
            // failure, with 5322 marked as a cancel. Other result codes send nothing.
            switch (resultCode) {
                case 5321:
                    AccountResult result = (AccountResult) data.getSerializableExtra("LOGIN_USER");
                    if (result != null) {
                        Data account = result.getData();
                        onLogin(result.getAccountType(), account.getId(), account.getToken(), account.getFbUserId(), false);
                    } else
                    {
                        onLogin(0, "", "", "", false);
                    }

                    break;
                case 5322:
                    onLogin(0, "", "", "", true);
                    break;
                case 5323:
                    onLogin(0, "", "", "", false);
                    break;
            }
        }
        else if (requestCode == 54209)
        {
            // Only result code 5324 with an account reports a login; a null account or any other
            // code sends nothing.
            switch(resultCode) {
                case 5324:
                    AccountResult result = (AccountResult) data.getSerializableExtra("LOGIN_USER");
                    if (result != null) {
                        Data account = result.getData();
                        onLogin(result.getAccountType(), account.getId(), account.getToken(), account.getFbUserId(), false);
                    }

                    break;
            }
        }

		return false;
    }

    /**
     * Forwards only to the SDK; newConfig is not passed on.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mSdk != null ) {
            mSdk.onConfigurationChanged();
        }
    }

    /**
     * Forwards resume to the SDK and the Google Play module when they exist.
     */
    public void onResume() {
        if (mSdk != null) {
            mSdk.onResume();
        }

        if (mLastGooglePlayPayModule != null)
        {
            mLastGooglePlayPayModule.onResume();
        }
    }

    /**
     * Forwards destroy to the SDK and the Google Play module; the Samsung module receives no
     * lifecycle calls here.
     */
    public void onDestroy() {
        if (mSdk != null) {
            mSdk.onDestroy();
        }

        if (mLastGooglePlayPayModule != null)
        {
            mLastGooglePlayPayModule.onDestroy();
        }
    }

    /**
     * Refreshes mInviteNum from the SDK. On error the old count stays; on success it becomes the
     * list size, or 0 for a null or empty list.
     */
    private void updateInviteNum() {
        mSdk.getFbInviteNums(mFbActivityId, new NgamesSdk.FbInvitationsNumberCallback() {
            @Override
            public void onError(BaseResult error) {
            }

            @Override
            public void onSuccess(List<String> list) {
                mInviteNum = 0;
                if (list != null && list.size() > 0) {
                    mInviteNum = list.size();
                }
            }
        });
    }

    /**
     * Sends the login outcome to Unity. A null or empty userId is a failure: it clears mAccount
     * and sends _OnLogin with an Error. The exception is a cancel while a user is still logged in,
     * which sends nothing and keeps the session.
     */
    private void onLogin(int loginType, String userId, String token, String fbUserId, boolean isCancel)
    {
        if (userId == null || userId.equalsIgnoreCase(""))
        {
            try {
                if (mUserId.equalsIgnoreCase("") || !isCancel)
                {
                    JSONObject jo = new JSONObject();
                    if (isCancel)
                    {
                        jo.put("Error", "User cancelled.");
                    }
                    else {
                        jo.put("Error", "Login Failed");
                    }
                    jo.put("SessionID", "");
                    jo.put("Platform", 0);
                    jo.put("UserID", "");
                    jo.put("OpenID", "");

                    mAccount = "";

                    UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", jo.toString());
                }
            } catch (JSONException e) {
                Log.d("Unity", e.getLocalizedMessage());
            }
            return;
        }

        try {
            if (fbUserId == null)
                fbUserId = "";

            // SessionID joins the four values with "|". For example, type 2, user "u1", token "t1"
            // and no Facebook id give "2|u1|t1|"; a null fbUserId was turned into "" above, so it
            // never appears as "null".
            String combined = loginType + "|" + userId + "|" + token + "|" + fbUserId;

            JSONObject jo = new JSONObject();
            jo.put("Error", "");
            jo.put("SessionID", combined);

            jo.put("Platform", 0);
            jo.put("UserID", fbUserId);
            jo.put("OpenID", userId);

            mAccount = "ngames_" + userId;

            // A successful login as a different user from the one stored sends _OnLogout carrying
            // the new session. A first login, or a login as the same user, sends _OnLogin. Either
            // way the new id is stored.
            if (!mUserId.equalsIgnoreCase("") && !mUserId.equalsIgnoreCase(userId)) {
                mUserId = userId;
                UnityPlayer.UnitySendMessage("NtModule", "_OnLogout", jo.toString());
            }
            else
            {
                mUserId = userId;
                UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", jo.toString());
            }

            // The analytics user id is updated after each successful login.
            if (NtModule.mAnalyticsSdk != null) {
                NtModule.mAnalyticsSdk.setUserId(mUserId);
            }

        } catch (JSONException e) {
            Log.d("Unity", e.getLocalizedMessage());
        }
    }

    /**
     * Chosen by the PayMethod config key; it decides which billing path iapBuyProduct takes.
     */
    enum PayMethod
    {
         GooglePlay,
         Samsung,
         TelraTro
    }

    /**
     * Chosen by the AuthMethod config key; appStartup uses it only to pick the SDK's login support
     * flags.
     */
    enum AuthMethod
    {
        GooglePlay,
        Samsung,
        TelraTro
    }
}
