/*
 * Changes the signed-in user's password. init loads the stored user through SharedUser.
 * checkUserPassword validates the three fields, including a comparison of the old password with
 * the stored one, and only then is UpdateUserInfoTask started with the new password. The task
 * sends the user id, the stored password and the new password through CisApi.change_password. On
 * code "000" it saves the new password to storage and opens UserLoginActivity with the username,
 * and the overridden startActivity closes this screen. Every other outcome shows a failure toast.
 */
package com.torvevo.pandapartner.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.torvevo.pandapartner.bean.SharedUser;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class UpdatePwdActivity extends BaseFinalActivity {
	/**
	 * Written by checkUserPassword only when every check passes, then handed to the task.
	 */
	private String available_password = "";
	@ViewInject(id = R.id.linear_changepwd)
	public static LinearLayout linear_changepwd;
	@ViewInject(click = "onclickView", id = R.id.activity_back_button_user)
	ImageButton back;
	@ViewInject(id = R.id.activity_title_text_view)
	TextView tv_title;
	// 旧密码、新密码和确认新密码
	@ViewInject(id = R.id.et_change_older_pwd)
	EditText etChangOlderPwd;
	@ViewInject(id = R.id.et_change_new_pwd)
	EditText etChangeNewPwd;
	@ViewInject(id = R.id.et_change_new_reply_pwd)
	EditText etChangeNewReplyPwd;
	// 提交修改按钮
	@ViewInject(click = "onclickView", id = R.id.btn_changepwd_submit)
	Button btnChangePwdSubmit;
	// 取消修改按钮
	@ViewInject(click = "onclickView", id = R.id.btn_changepwd_cancle)
	Button btnChangePwdCancle;
	private Intent mIntent;
	private Context mContext;
	// 存储在share区域的用户信息
	private SharedUser sharedUser;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		init();
	}

	private void init() {
		mContext = this;
		mIntent = new Intent();
		sharedUser = new SharedUser(mContext);
		user = User.getInstance();
		// 获取当前用户信息
		user = sharedUser.readUserInfo();
		tv_title.setText("修改密码");
	}

	public void onclickView(View v) {
		if (v == btnChangePwdSubmit) {
			if (checkUserPassword()) {
				// 上传数据
				new UpdateUserInfoTask(available_password).execute();
			}
		} else if (v == back || v == btnChangePwdCancle) {
			finish();
		}
	}

	// 检查用户修改密码信息
	private boolean checkUserPassword() {
		String oldPwd = etChangOlderPwd.getEditableText().toString();
		String newPwd = etChangeNewPwd.getEditableText().toString();
		String newPwdReply = etChangeNewReplyPwd.getEditableText().toString();

		boolean passwordState = false;
		if ("".endsWith(oldPwd)) {
			showToast("请输入旧密码");
		} else if ("".equals(newPwd)) {
			showToast("请输入新密码");
		} else if ("".equals(newPwdReply)) {
			showToast("请再次输入新密码");
		} else if (!newPwd.equals(newPwdReply)) {
			showToast("两次输入的新密码不一致");
		} else if (!oldPwd.equals(user.getPassword())) {
			showToast("旧密码输入错误");
		} else {
			passwordState = true;
			available_password = newPwd;
		}
		return passwordState;
	}

	/**
	 * Finishes after any start, so Back from the login screen does not return to this form.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		UpdatePwdActivity.this.finish();
	}

	class UpdateUserInfoTask extends MyAsyncTask {
		private String newPwd = "";

		public UpdateUserInfoTask(String mNewPwd) {
			this.newPwd = mNewPwd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground() {
			String json = "";
			Result result = null;
			try {
				// Sends the stored password, which checkUserPassword has already found equal to
				// the typed old one.
				json = CisApi.change_password(user.getUserId(),
						user.getPassword(), newPwd, rein);
				result = JsonParser.getJSONMessage(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (result == null) {
					ToastUtil.showShortToast(mContext,
							"密码修改失败！");
				} else {
					Result mResult = (Result) result;
					if ("000".equals(mResult.getCode())) {
						// The local copy changes only after the server reports "000", so the
						// stored credentials match the server.
						user.setPassword(newPwd);
						sharedUser.writeUserInfo(user);
						ToastUtil.showShortToast(mContext,
								"密码修改成功！");
						mIntent.setClass(mContext, UserLoginActivity.class);
						mIntent.putExtra("username", user.getUsername());
						startActivity(mIntent);
					} else if ("001".equals(mResult.getCode())) {
						ToastUtil.showShortToast(mContext,
								"密码修改失败！");
					} else {
						ToastUtil.showShortToast(mContext,
								"密码修改失败！");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShortToast(mContext,
						"密码修改失败！");
			}
		}
	}
}
