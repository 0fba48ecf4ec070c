/*
 * Lets a logged-in user change nickname, email and password, and lets them log out. On every
 * resume the form is refilled from the local user record held by UserManager and from the password
 * kept in shared preferences. Saving validates the form on the main thread. AccountSaveTask then
 * runs on its own thread: it sends the update, fetches the account again and rewrites the local
 * record, reporting through handler messages because it cannot touch views. fullMail and shownMail
 * are written by fillAccountInfos and read by the save listener.
 */
package com.solmevel.garreza.mobile.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.db.MerchantBrandManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileGetUserAccountRequest;
import com.garreza.api.request.MobileUserUpdateRequest;
import com.garreza.api.response.MobileGetUserAccountResponse;
import com.garreza.api.response.MobileUserUpdateResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * <p>个人账户信息编辑页面</p>
 */
public class AccountEditActivity extends BaseActivity {

	/**
	 * Message codes understood by handler. Worker threads post these instead of touching views,
	 * and for the toast code msg.obj carries the text.
	 */
	public static final int HANDLE_ACTION_SHOW_TOAST = 1;

	public static final int HANDLE_ACTION_SHOW_PROGRESS_DIALOG = 2;

	public static final int HANDLE_ACTION_DISMISS_PROGRESS_DIALOG = 3;

	private View backIcon;

	private View saveIcon;

	private Button logout;

	private EditText nick;

	private EditText mail;

	private EditText password;

    private EditText confirmPassword;

	/** The stored address and the text the mail field was filled with (cut when long). */
	private String fullMail, shownMail;

	/**
	 * Built once in initViews and only shown or dismissed from handler, so it always changes on
	 * the main thread.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "AccountEditActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.account_edit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.account_edit_nav);
		getWindow().setBackgroundDrawable(null);

		this.getGarrezaApplication().addActivity(this);

		this.initViews();
	}

	private void initViews() {
		this.progressDialog = new ProgressDialog(this, R.style.ContentOverlay);
		this.progressDialog.setMessage("正在更新帐户信息...");

		this.backIcon = this.findViewById(R.id.account_edit_back);
		this.backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountEditActivity.this.finish();
			}
		});

		this.nick = this.findViewById(R.id.nick);
		this.mail = this.findViewById(R.id.mail);
		this.password = this.findViewById(R.id.password);
        this.confirmPassword = this.findViewById(R.id.confirm_password);

		this.saveIcon = this.findViewById(R.id.acccount_edit_save);
		this.saveIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickStr = AccountEditActivity.this.nick.getText().toString();
				String mailStr = AccountEditActivity.this.mail.getText().toString();
				// Long addresses are shown cut to their first 20 characters plus "...", and that
				// text would fail the email check. If the field still holds exactly the shown
				// text, the full stored address is used instead. With no stored mail, shownMail is
				// null and this comparison is false.
				if (mailStr.equals(shownMail))
					mailStr = fullMail;
				String passwordStr = AccountEditActivity.this.password.getText().toString();

				String confrimPasswordStr = AccountEditActivity.this.confirmPassword.getText().toString();
				
				// Checks run in order: nickname, then blank mail, then mail format. Only the first
				// failure is reported as a toast.
				if (StringUtil.isBlank(nickStr)) {
					handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "昵称不能为空"));
				} else if (StringUtil.isBlank(mailStr)) {
					handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "邮箱不能为空"));
				} else if (!GarrezaUtils.isValidEmail(mailStr)) {
					handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "邮箱不合法"));
				} else {
				    // A password is optional. When one is typed, the confirmation must be
				    // non-blank and equal to it after trimming both; otherwise a toast is shown
				    // and nothing is sent.
				    if(!StringUtil.isBlank(passwordStr)){
				        if(StringUtil.isBlank(confrimPasswordStr)){
				            handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "请填入确认密码"));
				            return;
				        }else if(!passwordStr.trim().equals(confrimPasswordStr.trim())){
				            handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "密码不一致哦"));
		                    return;
				        }
				    }
				    // A blank password, including one made only of spaces, becomes null before the
				    // request is built.
				    if(StringUtil.isBlank(passwordStr))
				        passwordStr = null;
				    
				    // Length is counted after trimming, so " abc12 " counts as 5 and is rejected,
				    // while the value actually sent is the untrimmed text.
				    if(passwordStr != null && passwordStr.trim().length() < 6){
				        handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "密码最好不要少于6位哟"));
                        return;
				    }
				    
					// The network calls run on a new thread because Android does not allow network
					// access on the main thread.
					new Thread(new AccountSaveTask(mailStr, nickStr, passwordStr)).start();
				}
			}
		});

		this.logout = this.findViewById(R.id.logout);
		this.logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserManager userManager = new UserManager();
				UserDO userDO = userManager.existsUser(AccountEditActivity.this.getBaseContext());
				if (userDO == null) {
					handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "你尚未登录"));
				} else {
					// Local cleanup happens only when deleteAllUser reports success; otherwise the
					// screen stays open with no message.
					if (userManager.deleteAllUser(AccountEditActivity.this.getBaseContext())) {
						// 删除本地保存的我领取的和我收藏的卡片
						BriefCardManager bcm = new BriefCardManager();
						bcm.deleteMyBriefCardByAreaType(GlobalConstant.BriefCardType.MY_TAKED.getCode(),
								AccountEditActivity.this.getBaseContext());
						bcm.deleteMyBriefCardByAreaType(GlobalConstant.BriefCardType.MY_LIKED.getCode(),
								AccountEditActivity.this.getBaseContext());
						
						MerchantBrandManager mbm = new MerchantBrandManager();
						mbm.deleteMerchantBrandsByAreaType(GlobalConstant.BriefMerchantType.MY_AT.getCode(),AccountEditActivity.this.getBaseContext());
						
						// The stored password is set to the empty string, which is also the
						// default fillAccountInfos reads, so the password fields show blank next
						// time.
						SharedPreferences sps = AccountEditActivity.this.getSharedPreferences(GlobalConstant.GlobalSettings.SP_ACCOUNT,
								Context.MODE_APPEND);
						sps.edit().putString(GlobalConstant.GlobalSettings.SP_PARAM_PASSWORD, "").commit();

						// Card ids are reloaded after the user record is gone, then the other
						// profile screens are closed before this one finishes.
						AccountEditActivity.this.getGarrezaApplication().reloadMyCardIds();
						AccountEditActivity.this.getGarrezaApplication().closeProfileActivities();
						AccountEditActivity.this.finish();
					}
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// Because the form is refilled on every resume, text that was typed but not saved is
		// replaced by the stored values when the screen comes back.
		this.fillAccountInfos();
	}
	
	private void fillAccountInfos() {
		UserManager userManager = new UserManager();
		UserDO userDO = userManager.existsUser(this.getBaseContext());

		if (userDO != null) {
			// Falls back to tbNick when the user's own nickname is blank.
			if(StringUtil.isBlank(userDO.getNick()))
				this.nick.setText(userDO.getTbNick());
			else
				this.nick.setText(userDO.getNick());
			
			if(!StringUtil.isBlank(userDO.getMail())){
				// Addresses whose trimmed length is under 23 are shown whole. Longer ones are cut
				// to 20 characters plus "...", so a 30-character address shows as 23 characters.
				// shownMail records exactly what the field holds so the save listener can
				// recognise an untouched field.
				if(userDO.getMail().trim().length() < 23)
					this.mail.setText(userDO.getMail());
				else
					this.mail.setText(userDO.getMail().subSequence(0, 20) + "...");
				fullMail = userDO.getMail();
				shownMail = this.mail.getText().toString();
			}
			
			// Registered accounts get read-only nickname and mail fields, but their text is still
			// read and sent on save.
			if (userDO.isRegister()) {
				this.nick.setEnabled(false);
				this.mail.setEnabled(false);
			}

			SharedPreferences sps = this.getSharedPreferences(GlobalConstant.GlobalSettings.SP_ACCOUNT,
					Context.MODE_APPEND);
			// Both password fields receive the same stored value, so the confirmation check passes
			// when the user leaves them alone.
			String pw = sps.getString(GlobalConstant.GlobalSettings.SP_PARAM_PASSWORD, "");

			this.password.setText(pw);
			this.confirmPassword.setText(pw);
		}
	}

	/**
	 * Replaces the local user record. Every stored user is deleted first, and if that fails, false
	 * is returned without inserting. Account fields come from the response, while token and user
	 * id come from the caller. The account type is narrowed with byteValue before being stored as
	 * an int.
	 */
	public boolean insertUserDODB(MobileGetUserAccountResponse response, String token, Long userId) {

		UserManager userManager = new UserManager();
		if (!userManager.deleteAllUser(this.getBaseContext())) {
			return false;
		}

		UserDO userDO = new UserDO();
		userDO.setRegister(response.isRegister());
		userDO.setAccountType(response.getAccountType().byteValue());
		userDO.setMyCardIds(response.getMyCardIds());
		userDO.setMyFavIds(response.getMyFavIds());
		userDO.setMySubIds(response.getMySubIds());
		userDO.setScore(response.getScore());
		userDO.setTaobaoBound(response.isTaobaoBound());
		userDO.setTbNick(response.getTbNick());

		userDO.setToken(token);
		userDO.setUserId(userId);
		
		userDO.setAvatar(response.getAvatar());
		userDO.setNick(response.getNick());
		userDO.setMail(response.getEmail());

		return userManager.insertUserRecord(userDO, this.getBaseContext());
	}

	/**
	 * Created while the activity is constructed on the main thread, so this no-argument Handler is
	 * bound to the main looper. handleMessage therefore runs there and may touch the toast and the
	 * dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_ACTION_SHOW_TOAST:
				String toastStr = (String) msg.obj;
				CustormToast.centerToast(AccountEditActivity.this.getBaseContext(), 500, toastStr,
						AccountEditActivity.this.getLayoutInflater());
				break;
			case HANDLE_ACTION_SHOW_PROGRESS_DIALOG:
				progressDialog.show();
				break;
			case HANDLE_ACTION_DISMISS_PROGRESS_DIALOG:
				progressDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Runs the save off the main thread with the values the save listener validated; the password
	 * may be null.
	 */
	private class AccountSaveTask implements Runnable {

		private String mailStr;

		private String nickStr;

		private String passwordStr;

		public AccountSaveTask(String mailStr, String nickStr, String passwordStr) {
			this.mailStr = mailStr;
			this.nickStr = nickStr;
			this.passwordStr = passwordStr;
		}

		@Override
		public void run() {
			UserManager userManager = new UserManager();
			UserDO userDO = userManager.existsUser(AccountEditActivity.this.getBaseContext());
			// The login check comes before the progress dialog is shown, so this early return
			// leaves no dialog open.
			if (userDO == null) {
				handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "你尚未登录"));
				return;
			}
			
			handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_PROGRESS_DIALOG));

			MobileUserUpdateRequest request = new MobileUserUpdateRequest();
			request.setEmail(this.mailStr);
			request.setNick(this.nickStr);
			request.setPassword(this.passwordStr);
			request.setToken(userDO.getToken());
			request.setUserId(userDO.getUserId());
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileUserUpdateResponse response = client.execute(request);
			if (response.isSuccess()) {

				// After a successful update the account is fetched again with the same token and
				// user id. The local record is then rebuilt from the server's current values
				// rather than from the form.
				MobileGetUserAccountRequest userAccountRequest = new MobileGetUserAccountRequest();
				userAccountRequest.setToken(userDO.getToken());
				userAccountRequest.setUserId(userDO.getUserId());

				MobileGetUserAccountResponse userAccountResponse = client.execute(userAccountRequest);

				if (userAccountResponse.isSuccess()) {
					System.out.println("获取更新后用户信息成功");

					if (AccountEditActivity.this.insertUserDODB(userAccountResponse, userDO.getToken(), userDO.getUserId())) {
						SharedPreferences sps = AccountEditActivity.this.getSharedPreferences(
								GlobalConstant.GlobalSettings.SP_ACCOUNT, Context.MODE_APPEND);
						// Once the new record is stored, the saved password is cleared and card
						// ids are reloaded.
						sps.edit().putString(GlobalConstant.GlobalSettings.SP_PARAM_PASSWORD, "").commit();
						handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "帐号信息更新成功"));
						AccountEditActivity.this.getGarrezaApplication().reloadMyCardIds();
					} else {
						handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "帐号信息更新失败"));
					}

				} else {
					System.out.println("后台进程，获取更新后用户信息失败");
					handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "帐号信息更新失败"));
				}

			} else {
				handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "帐号信息更新失败"));
				System.out.println("帐号信息更新失败:" + response.getErrorMsg());
			}

			// Sent on every path that showed the dialog, success or failure, so the dialog is
			// dismissed whenever the task finishes normally.
			handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_DISMISS_PROGRESS_DIALOG));
		}
	}
}
