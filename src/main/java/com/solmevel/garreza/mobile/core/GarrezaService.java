/*
 * Runs a started background service whose one worker thread loops forever: each pass drains the
 * shared `requests` set of pending work codes, then sleeps for a shorter or longer interval
 * depending on whether any app activity is alive. Callers queue work through `sendRequest` or
 * `sendGetUserInfoRequest`, which add codes under the set's lock; the worker removes them and
 * dispatches a user-account refresh or brand-wall and category update threads. While no activity
 * is alive, it runs on the first background pass and every 180th pass after that. On those passes
 * it may fetch push messages at most once per day, at a random time between 9:00 and 22:59, and
 * shows each message as a system notification; it also purges cached pictures, merchants and card
 * details. The service registers itself with the application object on create, start and rebind.
 */
package com.solmevel.garreza.mobile.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.db.CardDetailManager;
import com.solmevel.garreza.mobile.db.MerchantBrandManager;
import com.solmevel.garreza.mobile.db.MerchantManager;
import com.solmevel.garreza.mobile.db.PersistentPicManager;
import com.solmevel.garreza.mobile.db.TmpPicManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.mainpage.CardDetailActivity;
import com.solmevel.garreza.mobile.mainpage.CouponActivity;
import com.solmevel.garreza.mobile.mainpage.StoreDetailActivityNew;
import com.solmevel.garreza.mobile.mainpage.TakedProfileActivity;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.widgets.UpdateBrandWallTask;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.code.GarrezaMessageParamsCode;
import com.garreza.api.domain.Message;
import com.garreza.api.request.MobileGetMessageRequest;
import com.garreza.api.request.MobileGetUserAccountRequest;
import com.garreza.api.response.MobileGetMessageResponse;
import com.garreza.api.response.MobileGetUserAccountResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class GarrezaService extends Service {

	/**
	 * Written only by togglePush; the worker thread reads the preference into a local of the same
	 * name instead.
	 */
	private Boolean isPush;
	
	/**
	 * Each code is the integer stored in requests and matched by the numeric cases in dealTasks,
	 * so changing a code means changing the matching case.
	 */
	public enum RequestType{
		GET_USER_INFO(1),
		UPDATE_BRAND_WALL(2),
		GET_CATEGORIES(3);
		private int code;
		RequestType(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
	}
		
	/**
	 * Codes of pending work, shared between caller threads and the worker; every access
	 * synchronizes on this set. Being a set, a code queued twice before the worker runs is handled
	 * once.
	 */
	private final Set<Integer> requests = new HashSet<Integer>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; other components reach it through the
		// application object it registers with.
		return null;
	}
	
	/**
	 * Any exception from the application lookup is swallowed and reported as false, which sends
	 * the worker into the background branch.
	 */
	public boolean isRunning() {
		boolean flag = false;
		try{
			GarrezaApplication app = ((GarrezaApplication)getApplication());
			flag = app.hasActivityAlive();
		}catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * The loop has no exit, and every exception is swallowed so one failed step does not end the
	 * thread. Because the queue is drained before sleeping, queued work waits at most one sleep
	 * interval.
	 */
	private class RequestHandler implements Runnable {
		@Override
		public void run() {
			while(true){
				try {
					handRequestQueue();
					if(isRunning()) {
						// Incremented before the test, so the first foreground purge happens on
						// the 300th foreground pass, then on the 600th, and so on.
						forgroundRunningIndex++;
						if(forgroundRunningIndex % 300 == 0) {
							clearCache();	
						}
						Thread.sleep(GlobalConstant.GlobalSettings.DEAMON_PROCESS_SLEEP_INTERVAL_WHEN_APP_RUNING);						
					}else {
						Thread.sleep(GlobalConstant.GlobalSettings.DEAMON_PROCESS_SLEEP_INTERVAL_WHEN_APP_STOP);
						
						// Tested before incrementing from 0, so push and purge run on background
						// passes 0, 180, 360 and so on. Neither counter is reset, so each one
						// resumes its count when the app moves between foreground and background.
						if(deamonRunningIndex % 180 == 0) {
							SharedPreferences push = getSharedPreferences(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH, Context.MODE_APPEND);
							// Defaults to true when the preference was never written; togglePush
							// flips this same key.
							Boolean isPush = push.getBoolean(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH_STARST, true);
							if(isPush){
								System.out.println("后台push消息推送");
								getPushMessages();
							}
							clearCache();
						}
						deamonRunningIndex++;
					}
				}catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setAppserviceToAppContext();
		new Thread(new RequestHandler()).start();
	}
	
	/**
	 * Fetches with no lower bound and shows the result at once, skipping the daily schedule. It
	 * neither reads nor stores either push timestamp.
	 */
	public void testGetPushMessage(){
		System.out.println("测试-消息push");
		UserManager userManager = new UserManager();
		UserDO userDO = userManager.existsUser(getApplicationContext());
		MobileGetMessageRequest request = new MobileGetMessageRequest();
		if(userDO != null){
			request.setUserId(userDO.getUserId());
			request.setToken(userDO.getToken());
		}
		request.setLastUpdate(null);
		GarrezaDefaultClient client = new GarrezaDefaultClient();
		MobileGetMessageResponse response = client.execute(request);
		if(response.isSuccess()){
			showPushMessage(response.getMessages());
			System.out.println("push消息获取成功");
		}else{
			System.out.println("push消息获取失败"+response.getErrorMsg());
		}
	}
	
	public void sendHint(){
	}
	/**
	 * Uses two stored values: the time of the last successful fetch and today's random push time.
	 * If a fetch already succeeded today, it does nothing. If the push time is not today, it only
	 * picks a new one, and the fetch waits for a later call. Example: push time 14:30, so a call
	 * at 13:00 does nothing; a call at 15:00 fetches and stores the current time, so later calls
	 * that day do nothing. A failed fetch leaves the last-update time unchanged, so later calls
	 * retry.
	 */
	public void getPushMessages(){
		try{
			SharedPreferences sps = getSharedPreferences(GlobalConstant.PushMessageConstant.SP_PUSH_MESSAGE_NAME, Context.MODE_APPEND);
			
			long lastTime = sps.getLong(GlobalConstant.PushMessageConstant.SP_PUSH_MESSAGE_PARAM_LAST_UPDATE_TIME, -1L);
			long pushTime = sps.getLong(GlobalConstant.PushMessageConstant.SP_PUSH_MESSAGE_PARAM_RANDOM_PUSH_TIME, -1L);
			
			if(!isToday(lastTime)){// 不是当天push的
												
				if(!isToday(pushTime)){//不是当天，重新生成随机时间点
					
					long randPushTime = getRandomPushTime();
					sps.edit().putLong(GlobalConstant.PushMessageConstant.SP_PUSH_MESSAGE_PARAM_RANDOM_PUSH_TIME, randPushTime).commit();
					
				}else if(couldUpdate(pushTime)){// 是当天，时间已过，可以更新
									
					System.out.println("当前时间点可以进行消息push");
					
					UserManager userManager = new UserManager();
					UserDO userDO = userManager.existsUser(getApplicationContext());
					MobileGetMessageRequest request = new MobileGetMessageRequest();
					if(userDO != null){
						request.setUserId(userDO.getUserId());
						request.setToken(userDO.getToken());
					}
					// The -1 default maps to null, so the first fetch ever sends no lower bound;
					// after that the previous fetch time is sent.
					request.setLastUpdate(getLastUpdateTime(lastTime));
					GarrezaDefaultClient client = new GarrezaDefaultClient();
					MobileGetMessageResponse response = client.execute(request);
					
					if(response.isSuccess()){
						
						sps.edit().putLong(GlobalConstant.PushMessageConstant.SP_PUSH_MESSAGE_PARAM_LAST_UPDATE_TIME, System.currentTimeMillis()).commit();
						showPushMessage(response.getMessages());
						System.out.println("push消息获取成功");
						
					}else{
						System.out.println("push消息获取失败"+response.getErrorMsg());
					}
				}
			}			
		}catch (Exception e) {}
	}
	/**
	 * The target selects the screen: 1 home, 2 profile, 3 merchant, 4 card detail; any other
	 * target is ignored. Each message has its own try, so a bad one does not stop the rest. The
	 * target is also the notification id, so a later message with the same target replaces the
	 * earlier notification.
	 */
	private void showPushMessage(List<Message> messages){
		if(messages != null && messages.size() > 0){
			for (Message msg : messages) {
				try{
					System.out.println("params"+msg.getParams());
					switch (msg.getTarget()) {
					case 1://首页
						gotoHome(msg);
						break;
					case 2://个人页面
						gotoProfile(msg);
						break;
					case 3://商家
						gotoMerchant(msg);
						break;
					case 4://卡券详情
						gotoCardDetail(msg);
						break;
					default:
						break;
					}
				}catch (Exception e) {
					System.out.println("处理push消息");
				}
			}
		}else{
			System.out.println("push消息队列为空");
		}
	}

	private void gotoCardDetail(Message msg) {
		System.out.println("push消息，点击进入卡券详情");
		String tickerText = msg.getTickterText();
		Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());  
		Intent bootIntent = new Intent(getApplicationContext(), CardDetailActivity.class);
		Bundle extras = new Bundle();
		// This throws if the param is absent or not a Long; showPushMessage catches it per message.
		extras.putLong("cardId", msg.getParams().get(GarrezaMessageParamsCode.CARDID.getName()));
		System.out.println("PushMsg-merchantId:"+String.valueOf(msg.getParams().get(GarrezaMessageParamsCode.CARDID.getName())));
		extras.putBoolean(GlobalConstant.GlobalSettings.FROM_TICKER, true);
		extras.putInt(GlobalConstant.GlobalSettings.TICKER_ID, msg.getTarget());
		bootIntent.putExtras(extras);
		// With the target as request code and FLAG_UPDATE_CURRENT, a pending intent already held
		// for the same target gets its extras replaced by these.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), msg.getTarget(), bootIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), msg.getTitle(), msg.getMessage(), pendingIntent);  
		NotificationManager manager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		manager.notify(msg.getTarget(), notification);		
	}

	private void gotoMerchant(Message msg) {
		System.out.println("push消息，点击进入商家详情");
		String tickerText = msg.getTickterText();
		Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());  
		Intent bootIntent = new Intent(getApplicationContext(), StoreDetailActivityNew.class);
		Bundle extras = new Bundle();
		System.out.println("PushMsg-merchantId:"+String.valueOf(msg.getParams().get(GarrezaMessageParamsCode.MERCHANTID.getName())));
		// Unboxing into putLong throws if the merchant id param is absent; showPushMessage catches
		// this for the single message.
		extras.putLong("merchantId", msg.getParams().get(GarrezaMessageParamsCode.MERCHANTID.getName()));
		extras.putBoolean(GlobalConstant.GlobalSettings.FROM_TICKER, true);
		extras.putInt(GlobalConstant.GlobalSettings.TICKER_ID, msg.getTarget());
		bootIntent.putExtras(extras);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), msg.getTarget(), bootIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), msg.getTitle(), msg.getMessage(), pendingIntent);  
		NotificationManager manager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		manager.notify(msg.getTarget(), notification);		
	}

	private void gotoProfile(Message msg) {
		System.out.println("push消息，点击进入个人页面");
		Bundle extras = new Bundle();
		extras.putBoolean(GlobalConstant.GlobalSettings.FROM_TICKER, true);
		extras.putInt(GlobalConstant.GlobalSettings.TICKER_ID, msg.getTarget());
		// Unlike the card and merchant paths, no id extra is passed; the screen gets only the
		// ticker flag and the target.
		showNotification(
				msg.getTickterText(), 
				msg.getTitle(), 
				msg.getMessage(), 
				msg.getTarget(), 
				R.drawable.icon, 
				getBaseContext(), 
				TakedProfileActivity.class, 
				extras);
	}

	private void gotoHome(Message msg) {
		System.out.println("push消息，点击进入首页");
		Bundle extras = new Bundle();
		extras.putBoolean(GlobalConstant.GlobalSettings.FROM_TICKER, true);
		extras.putInt(GlobalConstant.GlobalSettings.TICKER_ID, msg.getTarget());
		showNotification(
				msg.getTickterText(), 
				msg.getTitle(), 
				msg.getMessage(), 
				msg.getTarget(), 
				R.drawable.icon, 
				getBaseContext(), 
				CouponActivity.class, 
				extras);
	}
	
	/**
	 * The stored default of -1, or any non-positive value, means "never fetched" and becomes null.
	 */
	private Date getLastUpdateTime(long lastTime) {
		if(lastTime <= 0 )
			return null;
		else
			return new Date(lastTime);
	}

	/**
	 * Both conditions must hold. Example: push time 21:10, call at 23:05. The time has passed, but
	 * hour 23 fails isProperTime, so there is no fetch. The next day the push time is no longer
	 * today, so a new one is drawn and that day's push is skipped.
	 */
	private boolean couldUpdate(long pushTime) {
		return System.currentTimeMillis() >= pushTime && isProperTime();
	}
	
	/**
	 * The preference is read, negated and written back, and the result is also kept in the field.
	 * The default of true means the first toggle turns push off.
	 */
	public void togglePush(){
		SharedPreferences push = getSharedPreferences(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH, Context.MODE_APPEND);
		isPush = push.getBoolean(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH_STARST, true);
		isPush = !isPush;
		push.edit().putBoolean(GlobalConstant.PushMessageConstant.SP_PUSH_ISPUSH_STARST, isPush).commit();
	}

	/**
	 * Local time window from 9:00 inclusive to 23:00 exclusive.
	 */
	private boolean isProperTime() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= 9 && hour < 23;
	}
	
	/**
	 * Truncates both now and the given date to local midnight and compares the two millisecond
	 * values, so equal means the same calendar day in the default time zone.
	 */
	public boolean isToday(Date date) {
		boolean result = false;
		
		if(date == null){
			result = Boolean.FALSE;
		}else{
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long millis1 = c.getTimeInMillis();
			
			c.clear();
			c.setTime(date);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long millis2 = c.getTimeInMillis();
			
			if(millis1 == millis2){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Hour is 9–22 and minute is drawn from nextInt(60). For example, hour 14 and minute 30 gives
	 * midnight + 14*3600000 + 30*60000 ms, which is 14:30 today.
	 */
	private long getRandomPushTime() {
		
		Random random = new Random();
		// nextInt(14) yields 0–13, so the hour is 9–22, which stays inside the isProperTime
		// window.
		int hourHands = random.nextInt(14) + 9;
		int minuteHands = random.nextInt(60);
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The offset is computed in int arithmetic. The largest value is 22*3600000 + 59*60000 =
		// 82,740,000, which fits below 2^31.
		long res = c.getTimeInMillis() + hourHands*60*60*1000 + minuteHands*60*1000;
		
		System.out.println("今天push时间点为:"+new Date(res));
		
		return res;
	}
	
	/**
	 * Non-positive values, including the -1 default, count as "not today".
	 */
	private boolean isToday(long time) {
		
		if(time <= 0)
			return false;
		
		return isToday(new Date(time));
	}	
	
	/**
	 * All four deletions share one try, so an exception in one step skips the deletions after it.
	 */
	public void clearCache() {
		try {
			PersistentPicManager ppm = new PersistentPicManager();
			CardDetailManager cdm = new CardDetailManager();
			TmpPicManager tpm = new TmpPicManager();
			MerchantManager mm = new MerchantManager();
			ppm.deleteFitablePics(getApplicationContext());
			tpm.deleteFitablePics(getApplicationContext());
			mm.deleteFitableMerchants(getApplicationContext());
			cdm.deleteFitableCards(getApplicationContext());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Both counters are touched only by the worker thread.
	 */
	private long deamonRunningIndex = 0;
	private long forgroundRunningIndex = 0;
	
	/**
	 * Codes are moved from requests into a local set while holding the lock, and the lock is
	 * released before dealTasks does slow network work, so callers can keep queuing. The loop
	 * iterates a copy so that removing from requests does not disturb the iteration.
	 */
	public void handRequestQueue() {
		Set<Integer> tasks = new HashSet<Integer>();
		synchronized (requests) {
			if(requests.size() <= 0) {
				return;
			}
			for(Integer i : new HashSet<Integer>(requests)) {
				try{
					if(requests.remove(i)) {
						tasks.add(i);
					}
				}catch (Exception e) {
				}
			}
		}
		System.out.println("正常获取到->"+tasks.size()+"个任务，开始处理任务");
		dealTasks(tasks);
	}
	
	/**
	 * Code 1 runs synchronously on the worker thread, so the loop waits for the network call.
	 * Codes 2 and 3 start new threads and return at once. Each task is wrapped in a Throwable
	 * catch, so a failing task does not stop the others.
	 */
	private void dealTasks(Set<Integer> tasks) {
		GarrezaApplication app = (GarrezaApplication)getApplication();
		for(Integer type : tasks) {
			try{	
				switch (type) {
					case 1:
						getUserInfos();
						break;
					case 2:
						System.out.println("更新品牌墙信息");
						new Thread(new UpdateBrandWallTask(this.getApplicationContext(), app)).start();
						// the brand wall update also refreshes the categories
					case 3:
						new Thread(new UpdateCategoryTask(this.getApplicationContext(), app)).start();
						break;
					default:
						break;
				}
			}catch (Throwable e) {
			}
		}
	}

	/**
	 * Does nothing unless a stored user exists. On success, the card ids are reloaded only after
	 * the user record has been rewritten.
	 */
	private void getUserInfos() {
		try{
			System.out.println("后台进程，开始从服务器获取更新后用户信息");
			UserManager um = new UserManager();
			UserDO userDO = um.existsUser(getBaseContext());
			if (userDO != null) {
				MobileGetUserAccountRequest request = new MobileGetUserAccountRequest();
				request.setToken(userDO.getToken());
				request.setUserId(userDO.getUserId());
				GarrezaDefaultClient client = new GarrezaDefaultClient();
				MobileGetUserAccountResponse response = client.execute(request);
				if (response.isSuccess()) {
					insertUserDODB(response, userDO.getToken(), userDO.getUserId());
					GarrezaApplication app = (GarrezaApplication)getApplication();
					app.reloadMyCardIds();
					System.out.println("后台进程，获取更新后用户信息成功");
				}else{
					System.out.println("后台进程，获取更新后用户信息失败");
				}
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * All user rows are deleted first, and the new record is inserted only if that delete reports
	 * success. The token and user id come from the previous record, not from the response.
	 */
	public void insertUserDODB(MobileGetUserAccountResponse response,String token,Long userId){
		UserManager userManager = new UserManager();
		if(userManager.deleteAllUser(getBaseContext())){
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
			userManager.insertUserRecord(userDO, getBaseContext());
		}
	}
	/**
	 * The id serves as both the notification id and the pending intent's request code, so a repeat
	 * id replaces the earlier notification and its intent extras; extras are optional.
	 */
	public void showNotification(String tickerText,String contentTitle,String contentText,int id,int resId,Context context,Class clazz,Bundle extras){
		Notification notification = new Notification(resId, tickerText, System.currentTimeMillis());  
		Intent bootIntent = new Intent(context, clazz);  
		if(extras != null){
			bootIntent.putExtras(extras);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, bootIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);  
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
		manager.notify(id, notification);
	}
	
	/**
	 * Only queues the code; the work runs on the worker's next pass.
	 */
	public void sendRequest(RequestType rt ) {
		synchronized (requests) {
			if(!requests.contains(rt.getCode())) { //每个请求只保留一个
				requests.add(rt.getCode());
			}
		}
	}
	
	/**
	 * On the caller's thread, this marks the liked, taken and followed lists for refresh and
	 * deletes their cached brief cards and merchant brands. It then queues the user-info request
	 * so the worker reloads the account.
	 */
	public void sendGetUserInfoRequest() {
		SharedPreferences sp = getSharedPreferences(GlobalConstant.SharedParamKeys.COMMON_SP_NAME, MODE_APPEND);
		sp.edit().putBoolean(GlobalConstant.SharedParamKeys.COMMON_LIKED_NEED_REFRESH, true).commit();
		sp.edit().putBoolean(GlobalConstant.SharedParamKeys.COMMON_TAKED_NEED_REFRESH, true).commit();
		sp.edit().putBoolean(GlobalConstant.SharedParamKeys.COMMON_MYAT_NEED_REFRESH, true).commit();
		BriefCardManager bcm = new BriefCardManager();
		bcm.deleteMyBriefCardByAreaType(GlobalConstant.BriefCardType.MY_TAKED.getCode(), getBaseContext());
		bcm.deleteMyBriefCardByAreaType(GlobalConstant.BriefCardType.MY_LIKED.getCode(), getBaseContext());
		MerchantBrandManager mbm = new MerchantBrandManager();
		mbm.deleteMerchantBrandsByAreaType(GlobalConstant.BriefMerchantType.MY_AT.getCode(), getBaseContext());
		synchronized (requests) {
			if(!requests.contains(RequestType.GET_USER_INFO.getCode())) { //每个请求只保留一个
				requests.add(RequestType.GET_USER_INFO.getCode());
			}
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// onStart and onStartCommand both re-register this instance, so the application holds it
		// however the service was started.
		setAppserviceToAppContext();
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setAppserviceToAppContext();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void setAppserviceToAppContext() {
		GarrezaApplication app = (GarrezaApplication)getApplication();
		app.setAppService(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	@Override
	public void onRebind(Intent intent) {
		setAppserviceToAppContext();
		super.onRebind(intent);
	}
}
