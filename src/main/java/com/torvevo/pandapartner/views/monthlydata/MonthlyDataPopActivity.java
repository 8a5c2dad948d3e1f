/*
 * Shows a popup offering a monthly data plan: on start it binds its views, reads the SIM's
 * subscriber ID to pick an operator type, and sets the intro text from that type. Tapping the
 * button or that text hides the first layout and shows the second, where the user enters a phone
 * number. Sending checks the number's prefix, then runs a background task that posts the number
 * through MobileNetApi and toasts success only on an "OK" reply.
 */
package com.torvevo.pandapartner.views.monthlydata;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.MobileNetApi;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.MobileOperatorType;
import com.torvevo.pandapartner.util.MyAsyncTask;

/**
 * 流量包月服务弹出窗
 *
 */
public class MonthlyDataPopActivity extends BasePopActivity {

	private TelephonyManager telMgr;
	private LinearLayout firstLayout,secondLayout;
	private EditText numText;
	private TextView supportTextView;
	private Button btn,sendBtn;
	
	/**
	 * Stays at the int default when the subscriber ID is null or matches none of the listed
	 * prefixes.
	 */
	private int mobileType;
	private SendTask sendTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_monthlydata_pop);
			btn = (Button) findViewById(R.id.monthlydata_btn);
			btn.setOnClickListener(new OnClick());
			supportTextView = (TextView) findViewById(R.id.monthlydata_support_textview);
			supportTextView.setOnClickListener(new OnClick());
			firstLayout = (LinearLayout) findViewById(R.id.monthlydata_first_layout);
			secondLayout = (LinearLayout) findViewById(R.id.monthlydata_second_layout);
			numText = (EditText) findViewById(R.id.monthlydata_phonenumber_textview);
			sendBtn = (Button) findViewById(R.id.monthlydata_send_btn);
			sendBtn.setOnClickListener(new onSend());
			// Must run after the views are bound, because switchTextShow writes into
			// supportTextView.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init() {
		super.init();
		setTitleText("流量包月服务");
		checkProvider();
		switchTextShow();
	}
	
	/**
	 * Maps the subscriber ID's prefix to an operator type, and two prefixes both give
	 * CHINA_MOBILE. For example, an ID starting 46001 sets CHINA_UNICOM.
	 */
	private void checkProvider(){
		telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telMgr.getSubscriberId();  
		if (IMSI != null) {  
		    if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {  
		        mobileType = MobileOperatorType.CHINA_MOBILE;  
		    } else if (IMSI.startsWith("46001")) {  
		        mobileType = MobileOperatorType.CHINA_UNICOM;  
		    } else if (IMSI.startsWith("46003")) {  
		        mobileType = MobileOperatorType.CHINA_TELECOM;
		    }  
		}
	}
	
	/**
	 * 根据不同的移动运营商展示不同的文本信息
	 */
	private void switchTextShow(){
		String info = "";
		switch (mobileType) {
		case MobileOperatorType.CHINA_MOBILE:
			info = "抱歉，当前仅支持联通用户。";
			break;

		case MobileOperatorType.CHINA_UNICOM:
			info = "亲，我们发现您常在联通数据网络环境下使用四川手机电视APP观看节目，" +
					"为节省您的套餐流量，特推荐您开通“流量包月服务”。";
			break;
		case MobileOperatorType.CHINA_TELECOM:
			info = "抱歉，当前仅支持联通用户。";
			break;
		}
		// When no case matches, info stays empty and the text view is cleared.
		supportTextView.setText(info);
	}
	
	/**
	 * Both the main button and the support text use this listener, so either tap moves to the
	 * number entry layout.
	 */
	class OnClick implements OnClickListener{
		@Override
		public void onClick(View view) {
			firstLayout.setVisibility(View.GONE);
			secondLayout.setVisibility(View.VISIBLE);
		}
	}
	
	class onSend implements OnClickListener{
		@Override
		public void onClick(View view) {
			if ("".equals(numText.getText().toString().trim())) {
				showToast("请输入手机号码");
				numText.setFocusable(true);
			}else{
				String num = numText.getText().toString().trim();
				// Only numbers starting with one of these seven prefixes start a send, so a number
				// starting 139 gets the refusal toast.
				if (num.startsWith("130") || num.startsWith("131") || num.startsWith("132") ||
						num.startsWith("155") || num.startsWith("156") ||
						num.startsWith("185") || num.startsWith("186")) {
					// Cancels any earlier task so that a fresh request replaces it.
					if (sendTask != null) {
						sendTask.cancel();
					}
					sendTask = new SendTask();
					sendTask.execute();
				}else{
					showToast("抱歉，当前仅支持联通手机号");
				}
			}
		}
	}
	
	/**
	 * 发送联通用户手机号
	 */
	class SendTask extends MyAsyncTask{
		@Override
		protected Object doInBackground() {
			Object obj = null;
			try {
				// This reads the field again and trims it as the check did. A thrown exception
				// leaves the result null.
				obj = MobileNetApi.sendMobileNumber(numText.getText().toString().trim(), rein);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// A null result, from an exception caught in doInBackground, counts as a failed send,
			// just like any reply other than OK.
			if (result != null && result.toString().equals("OK")) {
				showToast("短信已发送");
			}else{
				showToast("短信发送失败");
			}
			super.onPostExecute(result);
		}
	}
}
