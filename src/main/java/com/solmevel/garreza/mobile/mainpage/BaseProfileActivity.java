/*
 * Base screen for the user profile pages. It builds a shared list header with the avatar,
 * nickname, camera button and three tab counters, and leaves the list contents to subclasses
 * through initListView, freshListView, switchToCurrentTab and isForceFresh, which are empty here.
 * Worker threads hand UI work to ProfileHandler, which is bound to the main looper, using message
 * codes: it appends pages to the shared lists, toggles the loading footer and the upload progress
 * dialog, and shows toasts. An avatar change goes from the camera dialog through either a camera
 * shot plus crop or a cropping gallery pick into onActivityResult. UploadAvatarTask then uploads
 * the JPEG, updates the user record and redraws the avatar.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant.GlobalSettings;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.settings.SettingsActivity;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ImageUtil;
import com.solmevel.garreza.mobile.util.SampleSizeUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.solmevel.garreza.mobile.widgets.ImageLoader;
import com.solmevel.garreza.mobile.widgets.MyBriefCardAdapter;
import com.solmevel.garreza.mobile.widgets.MySubMerchantApater;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.domain.BriefMerchant;
import com.garreza.api.domain.MyBriefCard;
import com.garreza.api.request.MobileUploadFileRequest;
import com.garreza.api.request.MobileUserUpdateRequest;
import com.garreza.api.response.MobileUploadFileResponse;
import com.garreza.api.response.MobileUserUpdateResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BaseProfileActivity extends MainPageActivity {

	protected View likedCardTab;
	protected View takedCardTab;
	protected View myatStoreTab;

	protected View camera;

	protected TextView takedTotalNum;
	protected TextView takedTabLabel;

	protected TextView likedTotalNum;
	protected TextView likedTabLabel;

	protected TextView myatTotalNum;
	protected TextView myatTabLabel;

	protected View avatar;
	protected TextView nick;

	protected int normalColor = 0;
	protected int selectedColor = 0;

	/**
	 * Filled only on the main thread by the taked and liked card messages, which both append here.
	 * myAdapter is notified after each append, and the list size also sets the footer scroll
	 * position.
	 */
	protected final LinkedList<MyBriefCard> myBriefCards = new LinkedList<MyBriefCard>();

	protected final LinkedList<BriefMerchant> briefMerchants = new LinkedList<BriefMerchant>();

	/**
	 * Collects every avatar URL this class loads or uploads: the stored URL in dealCommon and the
	 * new path after a successful upload.
	 */
	protected final Set<String> excludeUrls = new HashSet<String>();
	
	protected ListView listView;

	protected View commonHeader;

	protected View commonFooter;

	/**
	 * Volatile so a flag set by one thread is visible to others; startLoading reads and sets it
	 * under the instance lock.
	 */
	protected volatile boolean loading = Boolean.FALSE;

	protected MyBriefCardAdapter myAdapter;

	protected MySubMerchantApater merchantAdapter;

	protected long currentPage = 1;

	protected Handler handler;

	protected ImageLoader imageLoader;

	protected ProgressDialog avatarUploadProgress;

	/**
	 * What codes for ProfileHandler.handleMessage, which picks one case per value, so the values
	 * must stay distinct. The three ADD codes carry a List in msg.obj and SHOW_TOAST carries a
	 * String.
	 */
	public static final int HAND_ACTION_ADD_TAKED_CARDS = 11;

	public static final int HAND_ACTION_ADD_LIKED_CARDS = 12;

	public static final int HAND_ACTION_ADD_MERCHANT_BRAND = 13;

	public static final int HAND_ACTION_SHOW_LOAD_FOOTER_VIEW = 63;

	public static final int HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW = 64;

	public static final int HAND_ACTION_SHOW_LOAD_FOOTER_VIEW_NO_SELECT = 65;

	public static final int HAND_ACTION_SHOW_UPLOAD_AVATAR = 67;

	public static final int HAND_ACTION_DISMISS_UPLOAD_AVATAR = 68;

	public static final int HAND_ACTION_RESET_AVATAR = 69;

	public static final int HAND_ACTION_COMPLETE_CARD_OR_LOGO_PIC = 61;

	public static final int HAND_ACTION_SHOW_TOAST = 100;

	/**
	 * The index picked in the dialog selects the action: 0 runs doTakePhoto and 1 runs
	 * doPickPhotoFromGallery, so reordering this array swaps what each entry does.
	 */
	protected String[] cameraChoices = { "拍照", "从相册中选择" };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// avatarUploadProgress is created in dealCommon during onCreate. Dismissing it here keeps
		// a shown dialog from outliving the window.
		avatarUploadProgress.dismiss();
	}

	/**
	 * Sets loading and returns true only when no load is running, so of two tasks started close
	 * together just one goes on.
	 */
	protected synchronized boolean startLoading() {
		if (loading) {
			return false;
		}
		loading = Boolean.TRUE;
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.profile_common);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.home_nav);
		getWindow().setBackgroundDrawable(null);

		// 将当前页面加入管理器
		getGarrezaApplication().addActivity(this);

		listView = findViewById(R.id.profile_listview);

		// Created before dealCommon, which posts the stored avatar load to it. It is bound to the
		// main looper, so messages sent from upload threads run on the UI thread.
		handler = new ProfileHandler(getMainLooper());

		imageLoader = getGarrezaApplication().getImageLoaderInstance();

		dealNavTab();

		// Must run after listView is found and before dealSwitchTab, because it builds
		// commonHeader, which dealSwitchTab searches for its tabs.
		dealCommon();

		dealSwitchTab();

		initListView();
	}

	/**
	 * Empty hook for subclasses; onResume calls it only when isForceFresh returns true.
	 */
	public void freshListView() {

	}

	/**
	 * Empty hook for subclasses, called last in onCreate, after the header is attached to the
	 * list.
	 */
	protected void initListView() {

	}

	@Override
	protected void dealNavTab() {
		super.dealNavTab();

		profileBtn.setBackgroundResource(R.drawable.profile_hover);
	}

	private void dealCommon() {

		commonHeader = getLayoutInflater().inflate(
				R.layout.profile_invivadul_info, null);
		camera = commonHeader.findViewById(R.id.camera);
		camera.setOnClickListener(new CameraClickListener());

		View waveRepeater = commonHeader.findViewById(R.id.wave_repeater);

		// Decodes the shadow image once and repeats it along X only, so the strip fills any header
		// width without stretching.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.profile_wave_shadow);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		drawable.setDither(true);
		waveRepeater.setBackgroundDrawable(drawable);

		commonFooter = getLayoutInflater().inflate(R.layout.footer_loading_bar,
				null);

		// Added here, before initListView runs, since older ListView versions refuse header views
		// once an adapter is set.
		listView.addHeaderView(commonHeader);

		avatar = commonHeader.findViewById(R.id.profile_avatar);

		nick = commonHeader.findViewById(R.id.profile_nick);

		UserManager dbManager = new UserManager();

		// Null when no user is stored. The avatar is then left unset, and onResume redirects to
		// sign-in.
		UserDO userDO = dbManager.existsUser(getBaseContext());

		// 设置头像
		if (userDO != null) {

			final String url = userDO.getAvatar();

			// Posted rather than run inline, so the image fetch and setAvatarImage run on the main
			// thread after onCreate returns.
			handler.post(new Runnable() {

				@Override
				public void run() {

					excludeUrls.add(url);
					setAvatarImage(imageLoader.getImage(url, false));
				}
			});
		}

		// Created once and reused: the upload task shows and dismisses it through handler
		// messages.
		avatarUploadProgress = new ProgressDialog(this, R.style.ContentOverlay);
		avatarUploadProgress.setMessage("正在上传新头像...");
	}

	/**
	 * The crop launched after a camera shot also uses PHOTO_PICKED_WITH_DATA, so its result
	 * reaches the same upload branch as a gallery pick.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 2;

	private static final int CAMERA_WITH_DATA = 1;

	/**
	 * Where the camera writes the photo doTakePhoto asked for.
	 */
	private File photoFile;

	private class CameraClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Context dialogContext = new ContextThemeWrapper(
					BaseProfileActivity.this, android.R.style.Theme_Light);
			ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
					android.R.layout.simple_list_item_1, cameraChoices);

			AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
			builder.setTitle("请选择");

			// Passing -1 preselects no entry. The dialog is dismissed before the chosen action
			// starts its activity.
			builder.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							switch (which) {
							case 0:

								doTakePhoto();
								break;

							case 1:
								doPickPhotoFromGallery();
								break;
							}
						}
					});

			builder.create().show();
		}
	}

	private void doPickPhotoFromGallery() {

		try {
			Intent intent = getPhotoPickIntent();
			// Tries the named gallery app first. If that launch throws, the retry drops the
			// package so any app handling the intent may answer. If the retry throws too, nothing
			// happens.
			intent.setPackage("com.android.gallery");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			try {
				Intent intent = getPhotoPickIntent();
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (Exception e2) {
			}
		}
	}

	private Intent getPhotoPickIntent() {
		// Asks the picker for a 1:1 square crop of AVATAR_WIDTH on each side. return-data puts the
		// cropped bitmap in the "data" extra that onActivityResult reads.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", GlobalSettings.AVATAR_WIDTH);
		intent.putExtra("outputY", GlobalSettings.AVATAR_WIDTH);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * The camera writes the photo to photoFile on the external storage, whose URI onActivityResult
	 * passes on to doCropPhoto. Without a mounted external storage, only a toast is shown and
	 * nothing is launched.
	 */
	private void doTakePhoto() {// 拍照获取图片

		try {
			// Launch camera to take photo
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST,
						"无可用的SD卡"));
				return;
			}

			photoFile = new File(Environment.getExternalStorageDirectory(), getPhotoName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
		}
	}

	private String getPhotoName() {
		// The quotes keep IMG literal while the rest is filled from the current time to the
		// second, and a .jpg suffix is added.
		SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyy_MM_dd.HH_mm_ss");

		return sdf.format(new Date()) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored. The camera's result carries no data, as the photo is in
		// photoFile; a null data intent for the crop throws inside its try block and is dropped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case CAMERA_WITH_DATA:
				try {
					// photoFile was set in doTakePhoto before the camera started. The crop's
					// result comes back as PHOTO_PICKED_WITH_DATA.
					doCropPhoto(Uri.fromFile(photoFile));
				} catch (Exception e) {
				}
				break;

			case PHOTO_PICKED_WITH_DATA:
				try {
					Bitmap photo = (Bitmap) data.getParcelableExtra("data");

					if (photo != null) {

						// Uploads on a new thread because UploadAvatarTask makes network calls.
						new Thread(new UploadAvatarTask(photo)).start();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	/**
	 * Decodes in two passes. The first sets only the image bounds in options, SampleSizeUtil turns
	 * them into inSampleSize, and the second decodes the downsampled pixels. Any Throwable,
	 * including a null array or OutOfMemoryError, yields null.
	 */
	public Bitmap getBitmap(byte[] data) {

		Bitmap tempBitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;

			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = SampleSizeUtil.computeSampleSize(options, -1,
					408000);
			options.inJustDecodeBounds = false;

			tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);

		} catch (Throwable e) {

		}

		return tempBitmap;
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1, then closes both streams, so the
	 * caller must not reuse inStream afterwards.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	private void doCropPhoto(Uri uri) {

		try {
			// Launch gallery to crop the photo
			final Intent intent = new Intent("com.android.camera.action.CROP");

			// The chooser lets the user pick a crop app. Square output, JPEG format and
			// return-data mirror the gallery pick, so both routes deliver the same kind of bitmap.
			intent.setDataAndType(uri, "image/*");

			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", GlobalSettings.AVATAR_WIDTH);
			intent.putExtra("outputY", GlobalSettings.AVATAR_WIDTH);
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat", "JPEG");
			startActivityForResult(Intent.createChooser(intent, "图片裁剪"),
					PHOTO_PICKED_WITH_DATA);

		} catch (Exception e) {
		}
	}

	/**
	 * Runs on a worker thread and reaches the UI mainly through handler messages and posts.
	 */
	private class UploadAvatarTask implements Runnable {

		private Bitmap bitmap;

		public UploadAvatarTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {

			if (bitmap == null) {

				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "头像上传失败"));
			} else {
				String url = null;

				UserManager userManager = new UserManager();

				UserDO userDO = userManager.existsUser(getBaseContext());

				// With no stored user, the upload is dropped and sign-in opens, set to forward to
				// SettingsActivity. The same extras are also stored in the application under
				// SigninActivity's simple name.
				if (userDO == null) {

					Intent intent = new Intent(getBaseContext(),
							SigninActivity.class);

					Bundle extras = new Bundle();

					extras.putBoolean(GlobalSettings.LOINGED_NEED_FORWARD, true);

					extras.putSerializable(
							GlobalSettings.SIGNIN_FORWARD_ACTIVITY,
							SettingsActivity.class);

					intent.putExtras(extras);

					getGarrezaApplication().UpdateExtras(
							SigninActivity.class.getSimpleName(), extras);

					startActivity(intent);

					overridePendingTransition(R.anim.alpha_enter,
							R.anim.alpha_exit);

				} else {

					// Shows the progress dialog before any network call. The dismiss message at
					// the end of this branch is sent whether the upload succeeds or fails.
					handler.sendMessage(handler
							.obtainMessage(HAND_ACTION_SHOW_UPLOAD_AVATAR));

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					MobileUploadFileRequest request = new MobileUploadFileRequest(
							baos.toByteArray());

					GarrezaDefaultClient client = new GarrezaDefaultClient();

					// Two requests run in order: the file upload returns a path, and only if it
					// succeeds is the user record updated with that path, the userId and the
					// token.
					MobileUploadFileResponse response = client.execute(request);

					if (response.isSuccess()) {
						url = response.getPath();

						excludeUrls.add(url);

						MobileUserUpdateRequest userUpdateRequest = new MobileUserUpdateRequest();

						userUpdateRequest.setPicUrl(response.getPath());

						userUpdateRequest.setUserId(userDO.getUserId());

						userUpdateRequest.setToken(userDO.getToken());

						MobileUserUpdateResponse userUpdateResponse = client
								.execute(userUpdateRequest);

						if (userUpdateResponse.isSuccess()) {
							
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "头像上传成功"));

							// Copied to a final local so the anonymous Runnable can capture it;
							// the redraw then runs on the main thread.
							final String tempUrl = url;

							handler.post(new Runnable() {

								@Override
								public void run() {

									setAvatarImage(imageLoader.getImage(tempUrl, false));
								}
							});

							// 强制用户服务更新用户信息
							getGarrezaApplication().getAppService()
									.sendGetUserInfoRequest();

						} else {

							handler.sendMessage(handler
									.obtainMessage(HAND_ACTION_SHOW_TOAST,
											userUpdateResponse.getErrorMsg()));
						}
					} else {

						handler.sendMessage(handler.obtainMessage(
								HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
					}

					handler.sendMessage(handler
							.obtainMessage(HAND_ACTION_DISMISS_UPLOAD_AVATAR));
				}
			}

		}
	}

	protected void dealAccountInfos(UserDO userDO) {

		String nickText;

		// Prefers the app nickname and falls back to getTbNick, so at least one of the two must be
		// non-null.
		String garrezaNick = userDO.getNick();

		if (garrezaNick == null) {

			nickText = userDO.getTbNick();
		} else {
			nickText = userDO.getNick();
		}

		// Longer names are cut to 7 characters. For example, the 12-character name "Garrezafan99"
		// shows as " Garreza..." with a leading space, while names of 7 characters or fewer show
		// whole.
		if (nickText.length() > 7) {
			nick.setText(" " + nickText.substring(0, 7) + "...");
		} else {
			nick.setText("" + nickText);
		}
	}

	/**
	 * Touches a view, so it must run on the main thread; both callers post it to the handler. A
	 * null bitmap leaves the current avatar in place.
	 */
	public void setAvatarImage(Bitmap bitmap) {
		
		if (bitmap != null) {
			
			// The bitmap is scaled to a square whose side is 88dp converted to pixels, then given
			// corners of radius 10.
			int avatarHeight = DisplayUtil.dip2px(getBaseContext(), 88);

			Bitmap roundedCornerBitmap = ImageUtil
					.getRoundedCornerBitmap(ImageUtil.scaleBitmap(bitmap,
							avatarHeight, avatarHeight), 10f);

			avatar.setBackgroundDrawable(new BitmapDrawable(
					roundedCornerBitmap));
		}
	}

	protected void dealSwitchTab() {

		takedCardTab = commonHeader.findViewById(R.id.taked_cards);
		likedCardTab = commonHeader.findViewById(R.id.liked_cards);
		myatStoreTab = commonHeader.findViewById(R.id.myat_store);

		SwitchTabListener stListener = new SwitchTabListener();

		takedCardTab.setOnClickListener(stListener);
		likedCardTab.setOnClickListener(stListener);
		myatStoreTab.setOnClickListener(stListener);

		takedTotalNum = (TextView) commonHeader
				.findViewById(R.id.taked_total_number);
		takedTabLabel = (TextView) commonHeader
				.findViewById(R.id.taked_tab_lable);

		likedTotalNum = (TextView) commonHeader
				.findViewById(R.id.liked_total_number);
		likedTabLabel = (TextView) commonHeader
				.findViewById(R.id.liked_tab_lable);

		myatTotalNum = (TextView) commonHeader
				.findViewById(R.id.myat_total_number);
		myatTabLabel = (TextView) commonHeader
				.findViewById(R.id.myat_tab_lable);

		// Colors are loaded before switchToCurrentTab, so a subclass override can apply them to
		// the labels found above.
		normalColor = getResources().getColor(R.color.profile_tab_text_normal);
		selectedColor = getResources().getColor(
				R.color.profile_tab_text_selected);

		switchToCurrentTab();
	}

	protected void initTotalNums(UserDO userDO) {
		// Each counter shows the size of its id list, with a null list counted as 0. For example,
		// three card ids show as "3".
		takedTotalNum.setText((userDO.getMyCardIds() != null ? userDO
				.getMyCardIds().size() : 0) + "");

		likedTotalNum.setText((userDO.getMyFavIds() != null ? userDO
				.getMyFavIds().size() : 0) + "");

		myatTotalNum.setText((userDO.getMySubIds() != null ? userDO
				.getMySubIds().size() : 0) + "");
	}

	/**
	 * Empty hook for subclasses, called at the end of dealSwitchTab once tabs, labels and colors
	 * are ready.
	 */
	public void switchToCurrentTab() {

	}

	protected class SwitchTabListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each tab opens its own profile activity with the no-op enter and exit animations, so
			// switching tabs looks like a swap in place.
			if (v.equals(takedCardTab)) {

				Intent takedIntent = new Intent(BaseProfileActivity.this,
						TakedProfileActivity.class);

				startActivity(takedIntent);

				overridePendingTransition(R.anim.no_anim_enter,
						R.anim.no_anim_exit);
			} else if (v.equals(likedCardTab)) {

				Intent likedIntent = new Intent(BaseProfileActivity.this,
						LikedProfileActivity.class);

				startActivity(likedIntent);

				overridePendingTransition(R.anim.no_anim_enter,
						R.anim.no_anim_exit);
			} else if (v.equals(myatStoreTab)) {

				Intent myatIntent = new Intent(BaseProfileActivity.this,
						MyatProfileActivity.class);

				startActivity(myatIntent);

				overridePendingTransition(R.anim.no_anim_enter,
						R.anim.no_anim_exit);
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		UserManager dbManager = new UserManager();

		UserDO userDO = dbManager.existsUser(getBaseContext());

		// Checked on every resume. Without a user, sign-in opens with the forward flag, and finish
		// removes this screen so Back cannot return to it.
		if (userDO == null) {

			Intent intent = new Intent(this, SigninActivity.class);

			Bundle extras = new Bundle();

			extras.putBoolean(GlobalSettings.LOINGED_NEED_FORWARD, true);

			intent.putExtras(extras);

			startActivity(intent);

			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);

			finish();
		} else {

			// Name and counters are refreshed on every resume, so changes made on other screens
			// appear on return.
			dealAccountInfos(userDO);

			initTotalNums(userDO);

			if (isForceFresh()) {
				freshListView();
			}
		}
	}

	protected boolean isForceFresh() {

		return false;
	}

	/**
	 * Runs on the looper given in onCreate, the main one, so the shared lists, adapters and footer
	 * change on the UI thread only.
	 */
	protected class ProfileHandler extends Handler {

		public ProfileHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case HAND_ACTION_ADD_TAKED_CARDS:

				@SuppressWarnings("unchecked")
				List<MyBriefCard> takedCards = (List<MyBriefCard>) msg.obj;

				// Null or empty pages are ignored, and the adapter is notified only when something
				// was appended.
				if (takedCards != null && takedCards.size() > 0) {

					myBriefCards.addAll(takedCards);

					if (myAdapter != null) {

						myAdapter.notifyDataSetChanged();
					}
				}

				break;

			case HAND_ACTION_ADD_LIKED_CARDS:

				@SuppressWarnings("unchecked")
				List<MyBriefCard> likeCards = (List<MyBriefCard>) msg.obj;

				if (likeCards != null && likeCards.size() > 0) {

					myBriefCards.addAll(likeCards);

					if (myAdapter != null) {

						myAdapter.notifyDataSetChanged();
					}
				}

				break;

			case HAND_ACTION_ADD_MERCHANT_BRAND:

				@SuppressWarnings("unchecked")
				List<BriefMerchant> merchants = (List<BriefMerchant>) msg.obj;

				if (merchants != null && merchants.size() > 0) {

					briefMerchants.addAll(merchants);

					if (merchantAdapter != null) {

						merchantAdapter.notifyDataSetChanged();
					}
				}

				break;

			case HAND_ACTION_SHOW_UPLOAD_AVATAR:

				avatarUploadProgress.show();

				break;

			case HAND_ACTION_DISMISS_UPLOAD_AVATAR:

				avatarUploadProgress.dismiss();

				break;

			case HAND_ACTION_SHOW_LOAD_FOOTER_VIEW:

				try {

					listView.addFooterView(commonFooter);
					listView.invalidateViews();
					// The +1 accounts for the header at position 0. With 10 cards, the header is
					// 0, the cards are 1 to 10, and position 11 is the footer just added.
					listView.setSelection(myBriefCards.size() + 1);
				} catch (Exception e) {
				}
				break;

			case HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW:

				try {
					// Any exception from adding or removing the footer is swallowed, so a failed
					// change leaves the list as it was.
					listView.removeFooterView(commonFooter);
					listView.invalidateViews();
				} catch (Exception e) {
				}
				break;

			case HAND_ACTION_SHOW_LOAD_FOOTER_VIEW_NO_SELECT:

				try {
					listView.addFooterView(commonFooter);
					listView.invalidateViews();
				} catch (Exception e) {
				}
				break;

			case HAND_ACTION_SHOW_TOAST:

				String toastMessage = (String) msg.obj;

				// Passes 500 and the text from msg.obj to CustormToast.
				CustormToast.centerToast(getBaseContext(), 500,
						toastMessage, getLayoutInflater());
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Replaces the default Back handling: super is not called, so the application's
		// closeProfileActivities decides what closes.
		getGarrezaApplication().closeProfileActivities();
	}
}
