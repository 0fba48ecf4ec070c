/*
 * Builds the settings screen and wires each row. The account and shop-binding rows open other
 * screens through open, which also registers their extras with the application. The push row flips
 * the switch in GarrezaService and redraws from preferences. The version check and cache clearing
 * run on plain threads and report back as text through the UI-thread handler. onResume refreshes
 * the account labels and push state each time the screen shows, so changes made on the opened
 * screens appear on return.
 */
package com.solmevel.garreza.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garreza.api.GarrezaApiException;
import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.PersistentPicManager;
import com.solmevel.garreza.mobile.db.TmpPicManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.solmevel.garreza.mobile.util.DownLoadUtil;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Settings: the account, the shop-account binding, the microblog sign-in, the push switch,
 * feedback, the version check, about and clearing the cache.
 */
public class SettingsActivity extends BaseActivity {
	private TextView commonTitle;
	private TextView nick;
	private TextView taobaoAccount;
	private CheckBox push;
	private TextView versionIsNew;

	/**
	 * Created with no Looper argument while the activity is constructed, so it binds to the main
	 * looper. Worker threads send it String payloads only.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_ACTION_SHOW_TOAST:
				CustormToast.centerToast(getBaseContext(), 500, (String) msg.obj,
						getLayoutInflater());
				break;
			case HANDLE_ACTION_SHOW_VERSION:
				versionIsNew.setText((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	public static final int HANDLE_ACTION_SHOW_TOAST = 1;
	public static final int HANDLE_ACTION_SHOW_VERSION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "SettingsActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or it throws, and setFeatureInt
		// then applies the title layout once the content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.settings_nav);
		// A null drawable means no window background is drawn behind the layout.
		this.getWindow().setBackgroundDrawable(null);
		// WeiboAuthActivity finds this screen through the application.
		getGarrezaApplication().addActivity(this);
		initViews();
	}

	private void initViews() {
		commonTitle = findViewById(R.id.nav_title);
		commonTitle.setText("设置");
		findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingsActivity.this.finish();
			}
		});
		nick = findViewById(R.id.settings_nick);
		nick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked on each click, so signing in or out elsewhere changes where the row
				// leads. SigninActivity gets this class under SIGNIN_FORWARD_ACTIVITY.
				if (new UserManager().existsUser(getBaseContext()) == null) {
					Bundle extras = new Bundle();
					extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, SettingsActivity.class);
					open(SigninActivity.class, extras);
				} else {
					open(AccountEditActivity.class, null);
				}
			}
		});
		taobaoAccount = findViewById(R.id.settings_taobao_account);
		findViewById(R.id.settings_taobao_account_bar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// TbAuthActivity reads the page's address under the address itself.
				Bundle extras = new Bundle();
				extras.putString(GlobalConstant.GlobalSettings.TB_AUTH_URL, GlobalConstant.GlobalSettings.TB_AUTH_URL);
				extras.putSerializable(GlobalConstant.GlobalSettings.SIGN_BIND_FORWARD_ACTIVITY, SettingsActivity.class);
				open(TbAuthActivity.class, extras);
			}
		});
		findViewById(R.id.settings_at_weibo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle extras = new Bundle();
				// WeiboAuthActivity takes its start page under the plain key url, unlike
				// TbAuthActivity.
				extras.putString("url", GlobalConstant.SERVER + "/weibo/authorize");
				open(WeiboAuthActivity.class, extras);
			}
		});
		push = findViewById(R.id.settings_at_message);
		push.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// GarrezaService owns the switch state. showPush then rereads the preference
				// rather than trusting the CheckBox's own toggle, so the box always shows the
				// stored value.
				getGarrezaApplication().getAppService().togglePush();
				showPush();
			}
		});
		findViewById(R.id.settings_feed_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(FeedbackActivity.class, null);
			}
		});
		versionIsNew = findViewById(R.id.setting_version_isnew);
		findViewById(R.id.settings_version_check).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						String shown;
						try {
							String version = new DownLoadUtil(getBaseContext())
									.checkIsNew(GlobalConstant.getVerName(getBaseContext()));
							// checkIsNew returns null when this version is current, otherwise the
							// newer version's name.
							shown = version == null ? "已是最新版本" : "发现新版本 " + version;
						} catch (GarrezaApiException e) {
							// An API error shows the name of its error code in place of the
							// version text.
							shown = e.getGarrezaErrorCode().getName();
						}
						// The text is built on the worker thread and set on the UI thread under
						// HANDLE_ACTION_SHOW_VERSION.
						handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_VERSION, shown));
					}
				}).start();
			}
		});
		findViewById(R.id.settings_about).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(AboutActivity.class, null);
			}
		});
		findViewById(R.id.setting_clean).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						// The service cache is cleared first, then both picture tables, and the
						// toast is sent only after all three return. An exception in any step ends
						// the thread without a toast.
						getGarrezaApplication().getAppService().clearCache();
						new PersistentPicManager().deleteAllPics(getBaseContext());
						new TmpPicManager().deleteAllPics(getBaseContext());
						handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "缓存已清除"));
					}
				}).start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserDO user = new UserManager().existsUser(getBaseContext());
		if (user == null) {
			nick.setText("未登录");
			taobaoAccount.setText("未绑定");
		} else {
			// A blank nick falls back to getTbNick, and the binding row shows the shop nick only
			// when isTaobaoBound is true.
			nick.setText(StringUtil.isBlank(user.getNick()) ? user.getTbNick() : user.getNick());
			taobaoAccount.setText(user.isTaobaoBound() ? user.getTbNick() : "未绑定");
		}
		showPush();
	}

	private void showPush() {
		// Reads the same file and key that GarrezaService's switch uses; true is the default, so a
		// never-set switch shows as on.
		SharedPreferences sp = getSharedPreferences(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH, Context.MODE_APPEND);
		push.setChecked(sp.getBoolean(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH_STARST, true));
		push.setText(push.isChecked() ? "消息推送：开" : "消息推送：关");
	}

	private void open(Class<?> target, Bundle extras) {
		Intent intent = new Intent(getBaseContext(), target);
		if (extras != null) {
			// Without extras nothing is registered, so a live target keeps its old intent extras.
			getGarrezaApplication().UpdateExtras(target.getSimpleName(), extras);
			intent.putExtras(extras);
		}
		startActivity(intent);
		// Must follow startActivity to apply to this transition.
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	/**
	 * Called by WeiboAuthActivity with the microblog's access_token, expires_in and uid; the
	 * token is kept for sharing.
	 */
	public void passWeiboBundle(Bundle bundle) {
		// expires_in is passed as the received string; uid is not read here.
		accessToken = new Oauth2AccessToken(bundle.getString("access_token"), bundle.getString("expires_in"));
		// Going through the handler shows the toast on the UI thread, whichever thread calls this.
		handler.sendMessage(handler.obtainMessage(HANDLE_ACTION_SHOW_TOAST, "新浪微博授权成功"));
	}
}
