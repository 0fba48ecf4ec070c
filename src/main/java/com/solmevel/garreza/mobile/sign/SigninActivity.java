/*
 * Sign-in screen. On create and on every resume it looks for a locally stored user: if one exists
 * it either forwards to the target activity or prefills the account field. The sign-in button
 * checks input on the UI thread. A worker thread then logs in, fetches the account with the
 * returned token and id, and stores it through insertUserToDB. After that it blanks the saved
 * password, sets three refresh flags and starts the forward activity. Progress and errors reach
 * the UI only as messages to the inherited handler. A TOP access token from the intent extras can
 * be passed to the inherited authorize listener, and a forgot-password dialog sends a reset
 * request in the background.
 */
package com.solmevel.garreza.mobile.sign;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant.GlobalSettings;
import com.solmevel.garreza.mobile.constant.GlobalConstant.SharedParamKeys;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.mainpage.CouponActivity;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileFindPasswordRequest;
import com.garreza.api.request.MobileGetUserAccountRequest;
import com.garreza.api.request.MobileLoginRequest;
import com.garreza.api.response.MobileFindPasswordResponse;
import com.garreza.api.response.MobileGetUserAccountResponse;
import com.garreza.api.response.MobileLoginResponse;
import com.garreza.api.utils.GarrezaUtils;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.auth.AccessToken;

public class SigninActivity extends SignActivity {

	private View signinButton;
	private View forgetButton;
	private EditText nickOrEmailView;
	private EditText passwordView;
	private View dialogView;
	private Dialog sendMailDialog;
	private Button confirmBtn;
	private EditText forgetMail;

	private View taobaoSigninButton;
	private View signinBack;

	/**
	 * Stops a second login thread from starting while one runs. It is set on the UI thread before
	 * the thread starts, and the thread clears it at the end of every failure path.
	 */
	private boolean isLogining = Boolean.FALSE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "SigninActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.signin);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_nav_two);
		// 去除背景渐变
		getWindow().setBackgroundDrawable(null);
		getGarrezaApplication().addActivity(this);

		// Order matters: dealClickEvent binds nickOrEmailView, which checkUserLogind writes to
		// when a stored user exists and no forward is requested.
		dealClickEvent();
		checkUserLogind();
		dealSwitchTab();
		dealTbAuthCallback();
	}

	/**
	 * As a field initializer this runs before onCreate, so the client exists before the taobao
	 * button can be clicked.
	 */
	protected TopAndroidClient client = TopAndroidClient
			.getAndroidClientByAppKey("YOUR_TOP_APP_KEY");

	/**
	 * The extras flag marks a launch that carries an authorization result. The serialized
	 * AccessToken under the callback key is handed to the inherited listener as if authorization
	 * had just completed.
	 */
	private void dealTbAuthCallback() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean result = extras.getBoolean(
					GlobalSettings.SIGN_TB_NEED_CALLBACK, false);
			if (result) {
				AccessToken accessToken = (AccessToken) extras
						.getSerializable(GlobalSettings.SIGN_TB_CALLBACK_ACCESSTOKEN);
				System.out.println("授权回调结果-"
						+ accessToken.getAdditionalInformation());
				getAuthorizeListener().onComplete(accessToken);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkUserLogind();
	}

	/**
	 * 检查用户是否已被记录
	 */
	private void checkUserLogind() {
		UserManager userManager = new UserManager();
		UserDO userDO = userManager.existsUser(getBaseContext());
		// Both onCreate and onResume reach this point, so a user stored while another screen was
		// in front redirects as soon as this one is visible again. Without the forward flag, the
		// stored nick only fills the account field.
		if (userDO != null && needForward()) {
			Intent intent = new Intent(getBaseContext(), getForwardActivity());
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			finish();
		} else if (userDO != null) {
			nickOrEmailView.setText(userDO.getNick());
		}
	}

	private boolean needForward() {
		Bundle extras = getIntent().getExtras();
		// Missing extras and a missing key both mean no forward.
		return (extras != null) ? extras.getBoolean(
				GlobalSettings.LOINGED_NEED_FORWARD, false) : false;
	}

	@Override
	protected void dealSwitchTab() {
		// The base wiring runs first, then this screen marks the sign-in tab as selected and
		// clears the sign-up tab background.
		super.dealSwitchTab();
		signinTab.setBackgroundResource(R.drawable.common_switch_tab_selected_bg);
		signupTab.setBackgroundDrawable(null);
	}

	@Override
	public void initStatusDialog() {
		// Built lazily once, then reused by every show and dismiss message the handler processes.
		if (statusDialog == null) {
			statusDialog = new ProgressDialog(this, R.style.ContentOverlay);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens CouponActivity instead of returning to the previous screen. If
		// starting it throws, the activity still finishes.
		try {
			Intent intent = new Intent(getBaseContext(), CouponActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			finish();
		} catch (Exception e) {
			finish();
		}
	};

	/**
	 * 处理点击事件
	 */
	private void dealClickEvent() {
		signinBack = findViewById(R.id.sign_back);
		signinBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		signinButton = findViewById(R.id.signin_btn);
		nickOrEmailView = findViewById(R.id.nick_or_mail);
		passwordView = findViewById(R.id.password);
		signinButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clicks that arrive while a login thread is running are ignored.
				if (!isLogining) {
					final String userAccount = nickOrEmailView.getText()
							.toString();
					final String password = passwordView.getText().toString();

					if (StringUtil.isBlank(userAccount)) {
						CustormToast.centerToast(getBaseContext(), 300,
								"用户名或邮箱不能为空", getLayoutInflater());
					} else if (StringUtil.isBlank(password)) {
						CustormToast.centerToast(getBaseContext(), 300,
								"密码不能为空", getLayoutInflater());
					} else if (password.trim().length() < 6) {
						CustormToast.centerToast(getBaseContext(), 300,
								"密码最好不能少于6位哟", getLayoutInflater());
					} else {
						isLogining = Boolean.TRUE;
						// The network calls run off the UI thread, so every UI change below goes
						// through handler messages.
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Both messages are built up front. Each failure branch sends the
								// dismiss before its toast, so the progress bar is gone before the
								// error shows.
								Message signinMessage = new Message();
								signinMessage.what = HAND_ACTION_SIGNIN_SHOW_PROGRESS_BAR;

								Message dissmissStatusDialog = new Message();
								dissmissStatusDialog.what = HAND_ACTION_DISMISS_PROGRESS_BAR;

								handler.sendMessage(signinMessage);

								MobileLoginRequest loginRequest = new MobileLoginRequest();
								loginRequest.setAccount(userAccount);
								loginRequest.setPassword(password);

								GarrezaDefaultClient client = new GarrezaDefaultClient();
								MobileLoginResponse loginResponse = client
										.execute(loginRequest);
								if (loginResponse != null
										&& loginResponse.isSuccess()) {

									// The account request needs the token and user id from the
									// login response. Those two values are stored together with
									// the account data.
									MobileGetUserAccountRequest accountRequest = new MobileGetUserAccountRequest();
									accountRequest.setToken(loginResponse
											.getToken());
									accountRequest.setUserId(loginResponse
											.getId());

									MobileGetUserAccountResponse accountResponse = client
											.execute(accountRequest);

									if (accountResponse != null
											&& accountResponse.isSuccess()) {
										// A failed local insert is reported with the same toast as
										// a failed account fetch.
										if (!insertUserToDB(accountResponse,
												loginResponse.getToken(),
												loginResponse.getId())) {
											handler.sendMessage(dissmissStatusDialog);
											handler.sendMessage(handler
													.obtainMessage(
															HAND_ACTION_SHOW_TOAST,
															"用户帐户信息获取失败"));
										} else {
											handler.sendMessage(dissmissStatusDialog);
											SharedPreferences sps = getSharedPreferences(
													GlobalSettings.SP_ACCOUNT,
													Context.MODE_APPEND);
											// After a successful login, the password kept in the
											// account preferences is overwritten with an empty
											// string.
											sps.edit()
													.putString(
															GlobalSettings.SP_PARAM_PASSWORD,
															"").commit();
											SharedPreferences sp = getSharedPreferences(
													SharedParamKeys.COMMON_SP_NAME,
													Context.MODE_APPEND);
											// Three refresh flags follow, each written with its
											// own commit; the comments below name what the second
											// and third refresh.
											sp.edit()
													.putBoolean(
															SharedParamKeys.COMMON_LIKED_NEED_REFRESH,
															true).commit();
											// 让我领的返刷新
											sp.edit()
													.putBoolean(
															SharedParamKeys.COMMON_TAKED_NEED_REFRESH,
															true).commit();
											// 绑定我帐户数据刷新
											sp.edit()
													.putBoolean(
															SharedParamKeys.COMMON_MYAT_NEED_REFRESH,
															true).commit();
											// 跳转到登录后的目标activity
											Intent intent = new Intent(
													getBaseContext(),
													getForwardActivity());
											// Started from the worker thread. The sign screens are
											// then closed through the application rather than by
											// calling finish() here.
											startActivity(intent);
											overridePendingTransition(
													R.anim.alpha_enter,
													R.anim.alpha_exit);
											getGarrezaApplication()
													.reloadMyCardIds();
											getGarrezaApplication()
													.closeSignActivities();
											// Returning here skips the isLogining reset at the end
											// of run.
											return;
										}
									} else {
										handler.sendMessage(dissmissStatusDialog);
										handler.sendMessage(handler
												.obtainMessage(HAND_ACTION_SHOW_TOAST,
														"用户帐户信息获取失败"));
									}
								} else {
									handler.sendMessage(dissmissStatusDialog);
									// A null response gets a generic failure text; otherwise the
									// server's own error message is shown.
									if (loginResponse == null) {
										handler.sendMessage(handler
												.obtainMessage(
														HAND_ACTION_SHOW_TOAST,
														"登录失败"));
									} else {
										handler.sendMessage(handler
												.obtainMessage(
														HAND_ACTION_SHOW_TOAST,
														loginResponse
																.getErrorMsg()));
									}
								}
								isLogining = Boolean.FALSE;
							}
						}).start();
					}
				}
			}
		});

		// 淘宝授权登陆
		taobaoSigninButton = findViewById(R.id.taobao_login);
		taobaoSigninButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This instance finishes at once, so the callback path in dealTbAuthCallback only
				// applies to a new launch that carries the callback extras.
				client.authorize(SigninActivity.this);
				SigninActivity.this.finish();
			}
		});

		forgetButton = findViewById(R.id.forget_password_btn);
		forgetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupForgetDialog();
			}
		});
	}

	/**
	 * 弹出忘记密码对话框
	 */
	protected void popupForgetDialog() {
		// Each call inflates a new view and dialog and replaces the fields set by any earlier
		// call.
		dialogView = getLayoutInflater().inflate(R.layout.forget_password, null);
		forgetMail = dialogView.findViewById(R.id.mail);
		confirmBtn = dialogView.findViewById(R.id.confirm);

		sendMailDialog = new Dialog(this, R.style.forget_dialog);
		sendMailDialog.setContentView(dialogView);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String mailStr = forgetMail.getText().toString();
				if (StringUtil.isBlank(mailStr)) {
					CustormToast.centerToast(getBaseContext(), 500, "邮箱不能为空",
							getLayoutInflater());
				} else if (!GarrezaUtils.isValidEmail(mailStr)) {
					CustormToast.centerToast(getBaseContext(), 500, "邮箱不合法",
							getLayoutInflater());
				} else {
					// The dialog is dismissed right after the thread starts, without waiting for
					// the request.
					new Thread(new Runnable() {

						@Override
						public void run() {
							MobileFindPasswordRequest request = new MobileFindPasswordRequest();
							request.setEmail(mailStr);
							GarrezaDefaultClient client = new GarrezaDefaultClient();
							MobileFindPasswordResponse response = client
									.execute(request);

							// Only a non-null, unsuccessful response shows a toast. Success and a
							// null response stay silent.
							if (response != null && !response.isSuccess()) {
								handler.sendMessage(handler.obtainMessage(
										HAND_ACTION_SHOW_TOAST,
										response.getErrorMsg()));
							}
						}
					}).start();
					sendMailDialog.dismiss();
				}
			}
		});

		sendMailDialog.setCanceledOnTouchOutside(true);
		// If the window is centered, y is an offset from the middle of the screen and a negative
		// value moves it up. Example: fullHeight 1280, distance 204 px and dialogHeight 400 give y
		// = -(640 - 204 - 25 - 200) = -211, which puts the dialog's top 229 px below the screen
		// top, that is distance plus 25.
		int distance = DisplayUtil.dip2px(getBaseContext(), 102);
		int dialogWidth = DisplayUtil.getDisplayWidth(this)
				- DisplayUtil.dip2px(getBaseContext(), 40);
		int fullHeight = DisplayUtil.getDisplayHeight(this);

		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs measure the view at its natural height before it is attached, which
		// the y offset and the animation both need.
		dialogView.measure(widthSpec, heightSpec);
		int dialogHeight = dialogView.getMeasuredHeight();

		WindowManager.LayoutParams params = sendMailDialog.getWindow()
				.getAttributes();
		params.x = 0;// 设置x坐标
		params.y = -(fullHeight / 2 - distance - 25 - dialogHeight / 2);// 设置y坐标
		params.width = dialogWidth;
		sendMailDialog.show();
		// The view starts -(fullHeight/2 + dialogHeight/2 - y) px above its place. With the
		// numbers above that is -(640 + 200 + 211) = -1051, so it slides down from above the
		// screen over one second.
		TranslateAnimation ta = new TranslateAnimation(0, 0, -(fullHeight / 2
				+ dialogHeight / 2 - params.y), 0);
		ta.setDuration(1000);
		dialogView.setAnimation(ta);
		dialogView.startAnimation(ta);
	}
}
