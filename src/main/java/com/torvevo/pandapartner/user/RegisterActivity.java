/*
 * Registers a new account: the button handler reads username, password, repeated password and
 * phone, validates them on the device, puts them into the User from User.getInstance and starts
 * RegisterTask. The task shows a progress dialog, calls CisApi.register in the background, parses
 * the reply into a Result and maps its code to a toast or, on "000", to a dialog that cannot be
 * cancelled. Confirming that dialog opens UserLoginActivity with the username. The overridden
 * startActivity finishes this screen and broadcasts UserLoginActivity.ACTION_LOGIN_SUCCESS after
 * every start. Views are filled in by afinal's ViewInject annotations, and taps reach onclickView
 * through the click attribute.
 */
package com.torvevo.pandapartner.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BaseFinalActivity;
import com.torvevo.pandapartner.bean.Result;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.ToastUtil;
import com.torvevo.pandapartner.util.Utils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description: 本类实现注册功能
 * 
 */
public class RegisterActivity extends BaseFinalActivity {
	@ViewInject(id = R.id.linear_register)
	LinearLayout linear_register;
	/**
	 * The click attribute names the handler, so onclickView must keep that name and its single
	 * View parameter.
	 */
	@ViewInject(click = "onclickView", id = R.id.activity_back_button_user)
	ImageButton back;
	@ViewInject(id = R.id.activity_title_text_view)
	TextView tv_title;
	// 注册名，密码，确认密码，手机
	@ViewInject(id = R.id.et_register_username)
	private EditText et_register_username;
	@ViewInject(id = R.id.et_register_password)
	private EditText et_register_password;
	@ViewInject(id = R.id.et_register_true_password)
	private EditText et_register_true_password;
	@ViewInject(id = R.id.et_register_tel)
	private EditText et_register_tel;
	// 提交注册按钮
	@ViewInject(click = "onclickView", id = R.id.btn_register)
	private Button btn_register;
	// 用户名，密码，密码确认，电话:用来接收用户输入的信息
	private String strUsername = "";
	private String strPassword = "";
	private String strRepeatPassword = "";
	private String strTelPhone = "";
	private Context mContext;
	private Intent mIntent;
	private int userId;
	public static final String extra_uid = "uid";
	public boolean isOAuthRegister = false;
	public static final String extra_isOAuthRegister = "isOAuthRegister";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findView();
		init();
	}

	/**
	 * Views are not looked up here, because ViewInject injects them; this only sets the context
	 * used by toasts and dialogs.
	 */
	private void findView() {
		mContext = this;
		mIntent = new Intent();
	}

	private void init() {
		tv_title.setText("注册");
		// Defaults to false when the starting intent carries no such extra.
		isOAuthRegister = getIntent().getBooleanExtra(extra_isOAuthRegister,
				false);
	}

	/**
	 * Views are matched by reference against the injected fields.
	 */
	public void onclickView(View v) {
		if (v == back) {
			finish();
		} else if (v == btn_register) {
			// 获取输入框的用户名,密码,确认密码,电话
			strUsername = et_register_username.getText().toString();
			strPassword = et_register_password.getText().toString();
			strRepeatPassword = et_register_true_password.getText().toString();
			strTelPhone = et_register_tel.getText().toString();
			// 如果注册信息没有空值情况,则允许注册
			if (!TextUtils.isEmpty(strUsername)
					&& !TextUtils.isEmpty(strPassword)
					&& !TextUtils.isEmpty(strRepeatPassword)
					&& !TextUtils.isEmpty(strTelPhone)) {
				// Reached only when all four fields are non-empty; the comparison is
				// case-sensitive, so "Abc" and "abc" give the mismatch toast.
				if (!strPassword.equals(strRepeatPassword)) {
					ToastUtil.showShortToast(mContext,
							"两次输入的密码不一致~");
				} else if (Utils.isNumeric(strTelPhone)
						&& strTelPhone.length() == 11) {
					User user = User.getInstance();
					user.setUsername(strUsername);
					user.setPassword(strPassword);
					user.setPhone(strTelPhone);
					new RegisterTask(user).execute();
				} else {
					ToastUtil.showShortToast(mContext,
							"手机格式有误~");
				}
			} else {
				// 有空值时提示完善注册信息
				ToastUtil.showShortToast(mContext,
						"注册信息有空值,请完善注册信息~~");
			}
		}
	}

	/**
	 * Every activity started from here, including the jump to login after a successful
	 * registration, finishes this screen and sends the login-success broadcast.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		finish();
		Intent act = new Intent(UserLoginActivity.ACTION_LOGIN_SUCCESS);
		sendBroadcast(act);
	}

	class RegisterTask extends MyAsyncTask {
		private User muser;

		public RegisterTask(User user) {
			this.muser = user;
		}

		/**
		 * Created on the UI thread in onPreExecute and dismissed in onPostExecute, which first
		 * checks that it exists and is showing.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "",
					"正在注册,请稍候...");
		}

		@Override
		protected Object doInBackground() {
			String json = "";
			Result result = null;
			try {
				// Only the username goes through CisApi.baseChange; the password and phone are
				// sent as typed. Any exception leaves result null, which onPostExecute reports as
				// a failed registration.
				json = CisApi.register(CisApi.baseChange(muser.getUsername()),
						muser.getPassword(), muser.getPhone(), rein);
				result = JsonParser.getJSONMessage(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result == null) {
					ToastUtil.showShortToast(mContext,
							"注册失败！");
				} else {
					Result mResult = (Result) result;
					if ("000".equals(mResult.getCode())) {
						Utils.onClickStatistics("注册", "", "用户注册",
								RegisterActivity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage("注册成功啦！");
						// Because the dialog cannot be cancelled, the OK button is the only way
						// out, so the jump to login always runs after a success.
						builder.setCancelable(false);
						builder.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 跳转到登录界面
										Intent intent = getIntent();
										intent.setClass(mContext,
												UserLoginActivity.class);
										intent.putExtra("username",
												muser.getUsername());
										// Set before startActivity because the override finishes
										// this activity as part of that call.
										setResult(Activity.RESULT_OK,
												intent);
										startActivity(intent);
									}
								});
						builder.create();
						builder.show();
					} else if ("001".equals(mResult.getCode())) {
						ToastUtil.showShortToast(mContext,
								"注册失败~");
					} else if ("002".equals(mResult.getCode())) {
						ToastUtil.showShortToast(mContext,
								"用户名已存在,请重新注册");
					} else {
						ToastUtil.showShortToast(mContext,
								mResult.getMessage());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShortToast(mContext,
						"注册失败！");
			}
		}
	}
}
