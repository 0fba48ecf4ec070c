/*
 * Sign-up screen built on the same base as sign-in. The sign-up button checks mail, nick and both
 * passwords in order and shows the first failing message as a toast. A worker thread then
 * registers, fetches the account with the returned token and id, and stores it through
 * insertUserToDB. On success it blanks the saved password, sets three refresh flags and starts the
 * forward activity. All feedback from the thread reaches the UI as messages to the inherited
 * handler, and isRegitering keeps a second registration thread from starting while one runs.
 */
package com.solmevel.garreza.mobile.sign;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant.GlobalSettings;
import com.solmevel.garreza.mobile.constant.GlobalConstant.SharedParamKeys;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileGetUserAccountRequest;
import com.garreza.api.request.MobileRegisterRequest;
import com.garreza.api.response.MobileGetUserAccountResponse;
import com.garreza.api.response.MobileRegisterResponse;
import com.garreza.api.utils.GarrezaUtils;

public class SignupActivity extends SignActivity {

	private View signupBtn;

	private EditText mail;
	private EditText nick;
	private EditText password;
	private EditText confirmPassword;
	private View signinBack;

	/**
	 * Set on the UI thread before the worker starts. The thread clears it at the end of every
	 * failure path, after its toast messages are queued.
	 */
	private boolean isRegitering = Boolean.FALSE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "SignupActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.signup);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_nav_two);
		// 去除背景渐变
		getWindow().setBackgroundDrawable(null);
		getGarrezaApplication().addActivity(this);

		dealSwitchTab();
		dealClickEvent();
	}

	@Override
	public void initStatusDialog() {
		// Built lazily once and reused for every progress show and dismiss the handler performs.
		if (statusDialog == null) {
			statusDialog = new ProgressDialog(this, R.style.ContentOverlay);
		}
	}

	/**
	 * 处理点击事件
	 */
	private void dealClickEvent() {
		signupBtn = findViewById(R.id.signup);
		mail = findViewById(R.id.mail);
		nick = findViewById(R.id.nick);
		password = findViewById(R.id.password);
		confirmPassword = findViewById(R.id.confirm_password);

		signinBack = findViewById(R.id.sign_back);
		// The title-bar back button goes through onBackPressed, so it behaves like the hardware
		// back key.
		signinBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		signupBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String mailStr = mail.getText().toString();
				final String nickStr = nick.getText().toString();
				final String passwordStr = password.getText().toString();
				String confirmPassswordStr = confirmPassword.getText()
						.toString();

				// Checks run in a fixed order and stop at the first failure, so each click shows
				// one toast. For example, a blank nick together with an invalid mail reports only
				// the mail.
				if (StringUtil.isBlank(mailStr)) {
					CustormToast.centerToast(getBaseContext(), 500, "邮箱不能为空",
							getLayoutInflater());
				} else if (!GarrezaUtils.isValidEmail(mailStr)) {
					CustormToast.centerToast(getBaseContext(), 500, "邮箱格式不合法",
							getLayoutInflater());
				} else if (StringUtil.isBlank(nickStr)) {
					CustormToast.centerToast(getBaseContext(), 500, "用户名不能为空",
							getLayoutInflater());
				} else if (StringUtil.isBlank(passwordStr)) {
					CustormToast.centerToast(getBaseContext(), 500, "密码不能为空",
							getLayoutInflater());
				} else if (StringUtil.isBlank(confirmPassswordStr)) {
					CustormToast.centerToast(getBaseContext(), 500, "请填入确认密码",
							getLayoutInflater());
				} else if (!passwordStr.trim().equals(
						confirmPassswordStr.trim())) {
					CustormToast.centerToast(getBaseContext(), 500, "密码不一致哦",
							getLayoutInflater());
				} else if (!isRegitering) {
					isRegitering = Boolean.TRUE;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Both messages are built up front. Each failure branch sends the
							// dismiss before its toast, so the progress bar is gone before the
							// error shows.
							Message signupMessage = new Message();
							signupMessage.what = HAND_ACTION_SIGNUP_SHOW_PROGRESS_BAR;
							Message dissmissStatusDialog = new Message();
							dissmissStatusDialog.what = HAND_ACTION_DISMISS_PROGRESS_BAR;

							handler.sendMessage(signupMessage);

							MobileRegisterRequest registerRequest = new MobileRegisterRequest();
							registerRequest.setNick(nickStr);
							registerRequest.setEmail(mailStr);
							registerRequest.setPassword(passwordStr);

							GarrezaDefaultClient client = new GarrezaDefaultClient();
							MobileRegisterResponse registerResponse = client
									.execute(registerRequest);

							if (registerResponse != null
									&& registerResponse.isSuccess()) {

								// The account fetch reuses the same client with the token and id
								// returned by registration.
								MobileGetUserAccountRequest accountRequest = new MobileGetUserAccountRequest();
								accountRequest.setToken(registerResponse
										.getToken());
								accountRequest.setUserId(registerResponse
										.getId());

								MobileGetUserAccountResponse accountResponse = client
										.execute(accountRequest);

								if (accountResponse != null
										&& accountResponse.isSuccess()) {
									// A failed local insert is reported with the same toast as a
									// failed account fetch.
									if (!insertUserToDB(accountResponse,
											registerResponse.getToken(),
											registerResponse.getId())) {
										handler.sendMessage(dissmissStatusDialog);
										handler.sendMessage(handler
												.obtainMessage(
														HAND_ACTION_SHOW_TOAST,
														"用户帐户信息获取失败"));
									} else {
										handler.sendMessage(dissmissStatusDialog);

										// Same post-success steps as sign-in: blank the stored
										// password, then commit three refresh flags, each with its
										// own commit.
										SharedPreferences sps = getSharedPreferences(
												GlobalSettings.SP_ACCOUNT,
												Context.MODE_APPEND);
										sps.edit()
												.putString(
														GlobalSettings.SP_PARAM_PASSWORD,
														"").commit();
										SharedPreferences sp = getSharedPreferences(
												SharedParamKeys.COMMON_SP_NAME,
												Context.MODE_APPEND);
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
										// 跳转到注册后的目标activity
										Intent intent = new Intent(
												getBaseContext(),
												getForwardActivity());
										// Started from the worker thread. The sign screens are
										// then closed through the application.
										startActivity(intent);
										overridePendingTransition(
												R.anim.alpha_enter,
												R.anim.alpha_exit);

										getGarrezaApplication()
												.reloadMyCardIds();
										getGarrezaApplication()
												.closeSignActivities();
										// Returning here skips the isRegitering reset at the end
										// of run.
										return;
									}
								} else {
									handler.sendMessage(dissmissStatusDialog);
									handler.sendMessage(handler.obtainMessage(
											HAND_ACTION_SHOW_TOAST,
											"用户帐户信息获取失败"));
								}
							} else {
								handler.sendMessage(dissmissStatusDialog);
								// A null response gets a generic failure text; otherwise the
								// server's error message is shown.
								if (registerResponse == null) {
									handler.sendMessage(handler.obtainMessage(
											HAND_ACTION_SHOW_TOAST, "注册失败"));
								} else {
									handler.sendMessage(handler
											.obtainMessage(
													HAND_ACTION_SHOW_TOAST,
													registerResponse
															.getErrorMsg()));
								}
							}
							isRegitering = Boolean.FALSE;
						}
					}).start();
				}
			}
		});
	}

	@Override
	protected void dealSwitchTab() {
		// The base wiring runs first, then this screen clears the sign-in tab background and marks
		// the sign-up tab as selected.
		super.dealSwitchTab();
		signinTab.setBackgroundDrawable(null);
		signupTab
				.setBackgroundResource(R.drawable.common_switch_tab_selected_bg);
	}
}
