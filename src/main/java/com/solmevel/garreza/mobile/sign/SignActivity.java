/*
 * Sign-in screens and the Taobao authorization callback are handled here. The auth base class asks
 * for the client and listener, and when authorization completes the listener reads the Taobao user
 * id, nick and tokens on a new thread. With no stored local user it logs in through the open-login
 * API; otherwise it binds Taobao to the stored user. Either way it fetches the account, replaces
 * the local user and cached lists through insertUserToDB, and then opens the forward screen.
 * Because the network work runs off the main thread, every dialog and toast change goes through
 * the handler.
 */
package com.solmevel.garreza.mobile.sign;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.db.MerchantBrandManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.mainpage.CardDetailActivity;
import com.solmevel.garreza.mobile.mainpage.TakedProfileActivity;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.code.GarrezaSnsCode;
import com.garreza.api.request.MobileBindSnsRequest;
import com.garreza.api.request.MobileGetUserAccountRequest;
import com.garreza.api.request.MobileOpenLoginRequest;
import com.garreza.api.response.MobileBindSnsResponse;
import com.garreza.api.response.MobileGetUserAccountResponse;
import com.garreza.api.response.MobileOpenLoginResponse;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthActivity;
import com.taobao.top.android.auth.AuthError;
import com.taobao.top.android.auth.AuthException;
import com.taobao.top.android.auth.AuthorizeListener;

import java.net.URLDecoder;

public class SignActivity extends AuthActivity {
	
	/**
	 * Returned to the auth base class by getTopAndroidClient and used for the Taobao
	 * authorization.
	 */
	private TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
	
	protected TextView signTitle;
	
	protected View signinTab;
	
	protected View signupTab;
		
	protected ProgressDialog statusDialog;
	
	
	/**
	 * The values 1 to 5 and 100 are the message codes the handler switches on; a code not listed
	 * there is ignored.
	 */
	public static final int HAND_ACTION_SIGNIN_SHOW_PROGRESS_BAR = 1;
	
	public static final int HAND_ACTION_SIGNUP_SHOW_PROGRESS_BAR = 2;
	
	public static final int HAND_ACTION_OPENLOGIN_SHOW_PROGRESS_BAR = 3;
	
	public static final int HAND_ACTION_DISMISS_PROGRESS_BAR = 4;
	
	public static final int HAND_ACTION_SHOW_BIND_TAOBAO_ACCOUNT_PROGRESS_BAR = 5;
	
	/**
	 * A message with this code must carry a String in obj, because the handler casts it directly.
	 */
	public static final int HAND_ACTION_SHOW_TOAST = 100;
	
		
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this activity, so the
	 * background authorization thread can post UI work here.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message builds the dialog first if needed, so a dismiss that arrives before
			// any show still has a dialog to act on.
			initStatusDialog();
			switch(msg.what) {
				case HAND_ACTION_SIGNIN_SHOW_PROGRESS_BAR:
					statusDialog.setMessage("正在登录...");
					statusDialog.setCancelable(false);
					statusDialog.show();
					break;
				case HAND_ACTION_SIGNUP_SHOW_PROGRESS_BAR:
					statusDialog.setMessage("正在提交注册...");
					statusDialog.setCancelable(false);
					statusDialog.show();
					break;
				case HAND_ACTION_OPENLOGIN_SHOW_PROGRESS_BAR:
					statusDialog.setMessage("正在登录...");
					statusDialog.setCancelable(false);
					statusDialog.show();
					break;
				case HAND_ACTION_DISMISS_PROGRESS_BAR:
					statusDialog.dismiss();
					break;
				case HAND_ACTION_SHOW_BIND_TAOBAO_ACCOUNT_PROGRESS_BAR:
					statusDialog.setMessage("正在进行淘宝帐号绑定...");
					statusDialog.setCancelable(false);
					statusDialog.show();
					break;
				case HAND_ACTION_SHOW_TOAST:
					String message = (String)msg.obj;
					CustormToast.centerToast(
							SignActivity.this.getBaseContext(), 500, message,
							getLayoutInflater());
					break;
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The auth base class is not a BaseActivity, so the helper BaseActivity gives its screens is
	 * declared here.
	 */
	public GarrezaApplication getGarrezaApplication() {
		return (GarrezaApplication) getApplication();
	}
	
	/**
	 * A missing extras bundle throws a NullPointerException and a wrong value type throws a
	 * ClassCastException; both are swallowed, so the result falls back to TakedProfileActivity.
	 */
	protected Class<?> getForwardActivity() {
		Class<?> defaultClazz = TakedProfileActivity.class;
		try {
			Class<?> clazz =(Class<?>)getIntent().getExtras().getSerializable(
					GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY);
			if (clazz != null) {
				defaultClazz = clazz;
			}
		} catch(Exception e) {			
		}
		return defaultClazz;
	}
	
	/**
	 * This needs to run after a layout containing signin_tab and signup_tab is set, or
	 * findViewById returns null and setOnClickListener throws.
	 */
	protected void dealSwitchTab() {
		signinTab = findViewById(R.id.signin_tab);
		signinTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignActivity.this.getBaseContext(),SigninActivity.class);
				Bundle extras = new Bundle();
				// The forward target is passed on so that switching tabs keeps the same
				// destination after sign-in.
				extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, getForwardActivity());
				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		});
		
		signupTab = findViewById(R.id.signup_tab);
		signupTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignActivity.this.getBaseContext(),SignupActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, getForwardActivity());
				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		});
	}

	@Override
	protected TopAndroidClient getTopAndroidClient() {
		return client;
	}

	@Override
	protected AuthorizeListener getAuthorizeListener() {
		return new TBAuthorizeListener();
	}
	
	
	/**
	 * The dialog is created lazily and then reused, so every show and dismiss acts on one
	 * instance.
	 */
	public void initStatusDialog() {
		if (statusDialog == null) {
			statusDialog = new ProgressDialog(this, R.style.ContentOverlay);
		}
	}
	
	protected class TBAuthorizeListener implements AuthorizeListener {

		@Override
		public void onComplete(final AccessToken accessToken) {
			// The thread is needed because the API calls below block.
			new Thread(new Runnable(){
				public void run() {
					try {
						System.out.println("淘宝授权回调");
						// The sub-account id wins when present; the main account id is used only
						// when the sub-account value is blank. The nick follows the same order
						// below.
						String id = accessToken.getAdditionalInformation().get("sub_taobao_user_id");
						if(StringUtil.isBlank(id)){
							id = accessToken.getAdditionalInformation().get("taobao_user_id");
						}
						String nick = accessToken.getAdditionalInformation().get("sub_taobao_user_nick");
						if(StringUtil.isBlank(nick)){
							nick = accessToken.getAdditionalInformation().get("taobao_user_nick");
						}
						String expiresIn = accessToken.getAdditionalInformation().get("expires_in");
						String mobileToken = accessToken.getAdditionalInformation().get("mobile_token");
						String refreshToken = accessToken.getAdditionalInformation().get("refresh_token");
						try{
							// If decoding fails, including on a null nick, the nick keeps its
							// received value, and the blank check below rejects a missing one.
							nick = URLDecoder.decode(nick,"utf-8");
						}catch(Exception e){
							
						}
						// No progress dialog has been shown yet on this path, so the method
						// returns after the toast without a dismiss.
						if(StringUtil.isBlank(id)||StringUtil.isBlank(nick)){
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"淘宝登录授权失败"));
							return;
						}
						UserManager um = new UserManager();
						// A stored local user means the Taobao account is bound to it; otherwise
						// the Taobao identity is used to log in.
						UserDO userDO = um.existsUser(getBaseContext());
						if (userDO == null){
							// A non-numeric id throws NumberFormatException here. Like any
							// exception from the two calls, it lands in the catch below.
							openLogin(Long.parseLong(id),nick,expiresIn,mobileToken,refreshToken);
						} else {
							bindTaobaoAccount(id,nick,userDO,expiresIn,mobileToken,refreshToken);
						}
					} catch(Exception e) {
						// A dismiss is sent because the exception may come after openLogin or
						// bindTaobaoAccount has already shown the progress dialog.
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_PROGRESS_BAR));
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"获取帐号信息失败"));
					}
				}
			}).start();
			
		}
		
		/**
		 * 绑定淘宝帐号
		 * @param id
		 * @param nick
		 * @param userDO
		 */
		protected void bindTaobaoAccount(String id, String nick,
				UserDO userDO,String expiresIn,String mobileToken,String refreshToken) {
			// Runs on the background thread from onComplete. The request authenticates with the
			// stored user's token and user id, not with the Taobao tokens.
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_BIND_TAOBAO_ACCOUNT_PROGRESS_BAR));
			//执行sns帐号绑定接口
			MobileBindSnsRequest request = new MobileBindSnsRequest();
			request.setOpenNick(nick);
			request.setOpenType((byte)GarrezaSnsCode.TAOBAO.getCode());
			request.setOpenUserId(Long.parseLong(id));
			request.setToken(userDO.getToken());
			request.setUserId(userDO.getUserId());
			
			request.setExpiresIn(expiresIn);
			request.setMobileToken(mobileToken);
			request.setRefreshToken(refreshToken);
			
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileBindSnsResponse response = client.execute(request);
			if (response.isSuccess()) {
				System.out.println("绑定成功");
				//绑定成功，需对本地用户数据进行刷新
				MobileGetUserAccountRequest accountRequest = new MobileGetUserAccountRequest();
				accountRequest.setToken(userDO.getToken());
				accountRequest.setUserId(userDO.getUserId());
				MobileGetUserAccountResponse accountResponse = client.execute(accountRequest);
				if (accountResponse.isSuccess()) {
					if ( insertUserToDB(accountResponse,userDO.getToken(),userDO.getUserId() )) {
						//跳转到原父级界面
						Intent intent = new Intent(SignActivity.this.getBaseContext(),SignActivity.this.getBindForwardActivity());
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"淘宝帐号绑定成功"));
						getGarrezaApplication().reloadMyCardIds();
						getGarrezaApplication().closeSignActivities();
					} else {
						//用户保存数据失败
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"淘宝帐号绑定失败"));
					}
				} else {
					//用户信息获取失败
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"获取帐号信息失败"));
				}
			} else {
				System.out.println("绑定失败");
				//绑定帐号失败，则提示绑定失败
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,""+response.getErrorMsg()));
			}
			// Every path that returns normally ends here, so the dialog is dismissed and the
			// activity finishes whether binding succeeded or failed.
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_PROGRESS_BAR));
			SignActivity.this.finish();
		}

		/**
		 * 授权享购登录
		 * @param userId
		 * @param nick
		 */
		protected void openLogin(Long userId,String nick,String expiresIn,String mobileToken,String refreshToken) {
			// The dismiss message is built once and sent exactly once on each branch below. An
			// Android Message must not be sent again while it is still queued.
			Message openLoginMessage = new Message();
			openLoginMessage.what = HAND_ACTION_OPENLOGIN_SHOW_PROGRESS_BAR;
			
			Message dissmissStatusDialog = new Message();
			dissmissStatusDialog.what = HAND_ACTION_DISMISS_PROGRESS_BAR;
			
			handler.sendMessage(openLoginMessage);
			MobileOpenLoginRequest request = new MobileOpenLoginRequest();
			request.setOpenUserId(userId);
			request.setOpenType((byte)GarrezaSnsCode.TAOBAO.getCode());
			request.setOpenNick(nick);
			
			request.setExpiresIn(expiresIn);
			request.setMobileToken(mobileToken);
			request.setRefreshToken(refreshToken);
			
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			// On success the response carries a new token and user id, and these, not any stored
			// values, are used for the account fetch and storage.
			MobileOpenLoginResponse response = client.execute(request);
			if (response.isSuccess()) {
				//存储用户信息
				MobileGetUserAccountRequest accountRequest = new MobileGetUserAccountRequest();
				accountRequest.setToken(response.getToken());
				accountRequest.setUserId(response.getId());
				MobileGetUserAccountResponse accountResponse = client.execute(accountRequest);
				if (accountResponse.isSuccess()) {
					if ( insertUserToDB(accountResponse,response.getToken(),response.getId() )) {
						//跳转到原父级界面
						handler.sendMessage(dissmissStatusDialog);
						SharedPreferences sp = SignActivity.this.getSharedPreferences(
								GlobalConstant.SharedParamKeys.COMMON_SP_NAME, Context.MODE_APPEND);
						// Three separate synchronous commits set the liked, taked and my-at
						// refresh flags, so those lists reload for the new user.
						sp.edit().putBoolean(GlobalConstant.SharedParamKeys.COMMON_LIKED_NEED_REFRESH, true).commit();
						sp.edit().putBoolean(GlobalConstant.SharedParamKeys.COMMON_TAKED_NEED_REFRESH, true).commit();
						sp.edit().putBoolean(GlobalConstant.SharedParamKeys.COMMON_MYAT_NEED_REFRESH, true).commit();
						
						// Unlike bindTaobaoAccount, this path does not call finish on this
						// activity itself.
						Intent intent = new Intent(SignActivity.this.getBaseContext(),SignActivity.this.getForwardActivity());
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
						getGarrezaApplication().reloadMyCardIds();
						getGarrezaApplication().closeSignActivities();
					} else {
						//用户保存数据失败
						handler.sendMessage(dissmissStatusDialog);
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"用户帐户信息获取失败"));
					}
				} else {
					//用户信息获取失败
					handler.sendMessage(dissmissStatusDialog);
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"用户帐户信息获取失败"));
				}
				
			} else {
				//登录失败
				handler.sendMessage(dissmissStatusDialog);
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"用户帐户信息获取失败"));
			}
		}
		
		@Override
		public void onError(AuthError e) {
			// Errors are only printed. No dialog has been shown yet, so nothing needs dismissing,
			// but the user sees no message.
			System.out.println(e);
		}

		@Override
		public void onAuthException(AuthException e) {
			System.out.println(e);
		}
	}	
	
	/**
	 * 插入用户数据
	 * @param accountResponse
	 */
	public boolean insertUserToDB(MobileGetUserAccountResponse accountResponse,String token,Long userId) {
		// The && chain short-circuits. If deleting the taked cards fails, the liked cards and
		// my-at brands are left in place, and the stored user is not replaced.
		boolean result = true;
		BriefCardManager bcm = new BriefCardManager();
		MerchantBrandManager mbManager = new MerchantBrandManager();
		if (bcm.deleteMyBriefCardByAreaType(GlobalConstant.BriefCardType.MY_TAKED.getCode(), getBaseContext())
				&& bcm.deleteMyBriefCardByAreaType(GlobalConstant.BriefCardType.MY_LIKED.getCode(), getBaseContext())
				&& mbManager.deleteMerchantBrandsByAreaType(GlobalConstant.BriefMerchantType.MY_AT.getCode(), getBaseContext())) {
			UserManager userManager = new UserManager();
			// All stored users are removed before the insert, so at most the one fetched user
			// remains after a successful call.
			userManager.deleteAllUser(getBaseContext());
			UserDO userDO = new UserDO();
			userDO.setRegister(accountResponse.isRegister());
			// A null account type makes byteValue throw a NullPointerException. From onComplete's
			// thread that reaches its catch and shows the account failure toast.
			userDO.setAccountType(accountResponse.getAccountType().byteValue());
			userDO.setMyCardIds(accountResponse.getMyCardIds());
			userDO.setMyFavIds(accountResponse.getMyFavIds());
			userDO.setMySubIds(accountResponse.getMySubIds());
			userDO.setScore(accountResponse.getScore());
			userDO.setTaobaoBound(accountResponse.isTaobaoBound());
			userDO.setTbNick(accountResponse.getTbNick());
			userDO.setToken(token);
			userDO.setUserId(userId);
			userDO.setAvatar(accountResponse.getAvatar());
			userDO.setNick(accountResponse.getNick());
			userDO.setMail(accountResponse.getEmail());
			
			// The result is whatever the insert reports; a true from the deletions alone does not
			// make this method return true.
			result = userManager.insertUserRecord(userDO,getBaseContext());
		} else {
			result = false;
			// The callers also send their own failure toast when this returns false, so the user
			// sees two messages in a row.
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,"系统存储错误"));
		}
		return result;
	}
	
	
	/**
	 * 得到sign activity的转发activity
	 * @return
	 */
	public Class<?> getBindForwardActivity() {
		// This follows getForwardActivity's rules but reads a separate extras key, and it defaults
		// to CardDetailActivity. A missing bundle or wrong type falls back silently.
		Class<?> defaultClazz = CardDetailActivity.class;
		try {
			Class<?> clazz =(Class<?>)getIntent().getExtras().getSerializable(
					GlobalConstant.GlobalSettings.SIGN_BIND_FORWARD_ACTIVITY);
			if (clazz != null) {
				defaultClazz = clazz;
			}
		} catch(Exception e) {			
		}
		return defaultClazz;
	}
}
