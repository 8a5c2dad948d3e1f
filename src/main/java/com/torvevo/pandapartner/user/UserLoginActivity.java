/*
 * Logs a user in. init puts a username passed as an extra into its field, and ticking or clearing
 * the auto-login box fills both fields from the user stored by SharedUser. The login button checks
 * that neither field is empty and starts LoginTask, which calls CisApi.login and parses the reply
 * into a User that carries a Result. On code "000" the task broadcasts ACTION_LOGIN_SUCCESS,
 * stores the user with the typed password, current state 1 and the auto-login choice, then
 * finishes this screen and UserCenterActivity.instance. The static fields user, linear_login and
 * cb_auto_login are reachable from other classes.
 */
package com.torvevo.pandapartner.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BaseFinalActivity;
import com.torvevo.pandapartner.bean.Result;
import com.torvevo.pandapartner.bean.SharedUser;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.ToastUtil;
import com.torvevo.pandapartner.util.Utils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description: 本类实现登录功能
 * 
 */
public class UserLoginActivity extends BaseFinalActivity {
	@ViewInject(click = "onclickView", id = R.id.activity_back_button_user)
	ImageButton back;
	@ViewInject(id = R.id.activity_title_text_view)
	TextView tv_title;
	@ViewInject(id = R.id.linear_login)
	public static LinearLayout linear_login;
	// 登录名和密码
	@ViewInject(id = R.id.et_username)
	EditText etUserName;
	@ViewInject(id = R.id.et_psw)
	EditText etPassWord;
	private String username = "";
	// 登录按钮，注册按钮，忘记密码
	@ViewInject(click = "onclickView", id = R.id.btn_user_login)
	Button btn_user_login;
	@ViewInject(click = "onclickView", id = R.id.btn_user_regist)
	Button btn_user_regist;
	@ViewInject(id = R.id.tv_login_forget_psw)
	TextView tv_forget_psw;
	// 自动登录
	@ViewInject(id = R.id.cb_auto_login)
	public static CheckBox cb_auto_login;
	private Context mContext;
	private InputMethodManager imm;
	private Intent mIntent;
	public SharedUser sharedUser;
	public Result loginResult;
	private Intent intent;
	public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
	/**
	 * Static; holds the parsed result of the latest login attempt and becomes null when that
	 * attempt fails to parse.
	 */
	public static User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginu);
		mContext = this;
		mIntent = new Intent();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sharedUser = new SharedUser(mContext);
		tv_title.setText("登录");
		init();

	}

	// 获取用户信息以显示在登录输入框
	private void initUserData() {
		User user = sharedUser.readUserInfo();
		if (user != null) {
			etUserName.setText(user.getUsername());
			etPassWord.setText(user.getPassword());
		}
	}

	private void init() {
		// RegisterActivity and UpdatePwdActivity pass "username"; the extra is null when the
		// screen is opened without it.
		username = getIntent().getStringExtra("username");
		if (username != null) {
			etUserName.setText(username);
		}
		// 设置自动登录(设置选择改变事件)监听
		cb_auto_login
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Runs on any change, checking or unchecking, and fills both fields from
						// storage each time.
						if (buttonView.getId() == cb_auto_login.getId()) {
							initUserData();
						}
					}
				});
	}

	public void onclickView(View v) {
		if (v == btn_user_login) {
			String name = etUserName.getEditableText().toString();
			String pwd = etPassWord.getEditableText().toString();
			// Only emptiness is checked here; the early returns also skip hiding the keyboard
			// below.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showShortToast(mContext,
						"用户名不能为空");
				return;
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showShortToast(mContext,
						"密码不能为空");
				return;
			}
			new LoginTask(name, pwd).execute();
		} else if (v == tv_forget_psw) {
		} else if (v == btn_user_regist) {
			mIntent.setClass(mContext, RegisterActivity.class);
			startActivity(mIntent);
		} else if (v == back) {
			UserLoginActivity.this.finish();
			// The slide-out animation is set after finish has been requested.
			linear_login.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.base_slide_right_out));
		}
		// Runs after every branch except the two empty-field returns.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	class LoginTask extends MyAsyncTask {
		private String name = "";
		private String password = "";

		public LoginTask(String name, String pwd) {
			this.name = name;
			this.password = pwd;
		}

		@Override
		protected void onPreExecute() {
			showDialog("正在登录，请稍侯。。。");
			super.onPreExecute();
		}

		@SuppressWarnings("static-access")
		@Override
		protected Object doInBackground() {
			User resultUser = null;
			try {

				// Any exception is swallowed, which leaves resultUser null; onPostExecute reports
				// that as a network failure.
				String json = CisApi.login(CisApi.baseChange(name),
						password, rein);
				resultUser = JsonParser.login(json);
			} catch (Exception e) {
			}
			return resultUser;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dismissDialog();
			user = (User) result;
			// A null user and a user without a Result both lead to the network-failure toast.
			loginResult = user != null ? user.getResult() : null;
			if (loginResult != null) {
				if ("000".equals(loginResult.getCode())) {
					// 登录成功,写到Sharedpreference
					Utils.onClickStatistics("登录", "", "用户登录",
							UserLoginActivity.this);
					intent = new Intent(ACTION_LOGIN_SUCCESS);
					sendBroadcast(intent);
					showToast(loginResult.getMessage());
					// The typed password replaces whatever the reply held, so initUserData later
					// fills in what the user entered.
					user.setPassword(password);
					user.setCurrentState(1);
					if (cb_auto_login.isChecked()) {
						user.setAutoLogin(true);
					} else {
						user.setAutoLogin(false);
					}
					sharedUser.writeUserInfo(user);
					try {
						// Errors in this block are ignored, so the login still counts as done even
						// if closing UserCenterActivity.instance fails.
						setResult(Activity.RESULT_OK, intent);
						finish();
						new UserCenterActivity();
						UserCenterActivity.instance.finish();
					} catch (Exception e) {
					}
				} else if ("002".equals(loginResult.getCode())) {
					showToast("登录失败~");
				} else if (!TextUtils.isEmpty(loginResult.getCode())) {
					showToast(loginResult.getMessage());
				} else {
					showToast("登录失败,请仔细检查用户名和密码");
				}
			} else {
				showToast("登录失败,网络异常");
			}
		}
	}
}
