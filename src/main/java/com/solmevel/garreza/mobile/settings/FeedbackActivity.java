/*
 * Collects feedback text and optional contact text, then sends them to the backend off the UI
 * thread. The send button checks that the feedback is not blank, starts a FeedbackTask on a new
 * thread and closes the screen at once. The task builds a MobileFeedBackRequest, runs it through
 * GarrezaDefaultClient and reports the outcome by posting a message to the shared handler. That
 * handler is the only route from the worker thread back to the UI. Every message it acts on uses
 * HANDLE_ACTION_SHOW_TOAST and carries the text in obj.
 */
package com.solmevel.garreza.mobile.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileFeedBackRequest;
import com.garreza.api.response.MobileFeedBackResponse;

public class FeedbackActivity extends BaseActivity {
	private View backIcon;
	private View sendBtn;
	private EditText feedback;
	private EditText contact;
	/**
	 * Created as a field initializer, so it binds to the looper of the thread that builds the
	 * activity, the main thread. FeedbackTask posts here instead of touching views from its own
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示提示
			case HANDLE_ACTION_SHOW_TOAST:
				// Senders must put a String in obj, because it is cast here without a check.
				String toastStr = (String) msg.obj;
				CustormToast.centerToast(getBaseContext(), 500, toastStr,
						getLayoutInflater());
				break;
			default:
				break;
			}
		}
	};
	public static final int HANDLE_ACTION_SHOW_TOAST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "FeedbackActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.feedback);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.feedback_nav);
		this.getWindow().setBackgroundDrawable(null);
		getGarrezaApplication().addActivity(this);
		initViews();
	}

	private void initViews() {
		feedback = this.findViewById(R.id.feedback);
		contact = this.findViewById(R.id.contact);
		backIcon = this.findViewById(R.id.feedback_back);
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		sendBtn = this.findViewById(R.id.feedback_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String feedbackContent = feedback.getText().toString();
				String contactContent = contact.getText().toString();
				// Blank feedback only shows a toast and leaves the screen open for editing.
				// Contact may be empty and is sent as it is.
				if (StringUtil.isBlank(feedbackContent)) {
					handler.sendMessage(handler.obtainMessage(
							HANDLE_ACTION_SHOW_TOAST, "反馈内容不能为空"));
				} else {
					new Thread(new FeedbackTask(feedbackContent,
							contactContent)).start();
					// The screen closes right after the thread starts, so the result toast arrives
					// after the activity has finished.
					FeedbackActivity.this.finish();
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown.
		return false;
	}
	
	private class FeedbackTask implements Runnable {
		private String feedbackContent;
		protected String contactContent;
		
		
		public FeedbackTask(String feedbackContent, String contactContent) {
			super();
			this.feedbackContent = feedbackContent;
			this.contactContent = contactContent;
		}


		@Override
		public void run() {
			 // Runs on the worker thread, so the blocking client.execute call does not stall the
			 // UI. comeFrom is always set to "Android".
			 MobileFeedBackRequest request = new MobileFeedBackRequest();  
			 request.setFeedBack(feedbackContent);  
			 request.setContact(contactContent);
			 request.setComeFrom("Android");
			 GarrezaDefaultClient client = new GarrezaDefaultClient();  
			 MobileFeedBackResponse response = client.execute(request); 
			// Each branch posts exactly one toast message, one for success and one for failure.
			if(response.isSuccess()){  
				 handler.sendMessage(handler.obtainMessage(
						 HANDLE_ACTION_SHOW_TOAST, "反馈发送成功"));
				 System.out.println("反馈信息发送成功");
			 }else{  
				 handler.sendMessage(handler.obtainMessage(
						 HANDLE_ACTION_SHOW_TOAST, "反馈发送失败"));
				 System.out.println("反馈信息发送失败");
			 }
		}
	}

}
