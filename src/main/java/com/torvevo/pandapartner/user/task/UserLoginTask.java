/*
 * Performs a background automatic login with the credentials saved on the device and reports the
 * result in a toast. doInBackground reads the stored user, sends the login through CisApi with the
 * task's rein so the request can be aborted, and parses the reply. onPostExecute then runs on the
 * thread of the MyAsyncTask handler and chooses which message to show.
 */
package com.torvevo.pandapartner.user.task;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.bean.Result;
import com.torvevo.pandapartner.bean.SharedUser;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.TaskResult;

public class UserLoginTask extends MyAsyncTask {
	
	private Toast toast;
	private Context context;
	private User user;
	
	public UserLoginTask(Context context) {
		this.context = context;
	}

	@Override
	protected Object doInBackground() {
		Object result = null;
		SharedUser sharedUser = new SharedUser(this.context);
		user = sharedUser.readUserInfo();
		try {
			// Any exception from the request or the parse becomes TaskResult.FAILED, which
			// onPostExecute handles like any other result that is not a User.
			String response = CisApi.login(user.getUsername(),user.getPassword(),rein);
			result = JsonParser.login(response);
		} catch (Exception e) {
			result = TaskResult.FAILED;
		}
		return result;
	}
	
	/**
	 * 设置用户的登录状态
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(result instanceof User) {
			User user = (User)result;
			Result loginResult = user.getResult();
			if(loginResult.isSuccess()) {
				showToast(context, loginResult.getMessage());
				// This marks the User returned by the parser as logged in, not the one read from
				// shared storage.
				user.setCurrentState(1);
			} else {
				if(!TextUtils.isEmpty(loginResult.getMessage())) {
					showToast(context, loginResult.getMessage());
				} else {
					// A failure with an empty message falls back to the generic self-login failure
					// text.
					showToast(context, "自登录失败！");
				}
			}
		} else {
			showToast(context, "自登录失败！");
		}
	}
	
	/**
	 * 显示Toast
	 * @param context 上下文
	 * @param msg 提示信息
	 */
	private void showToast(Context context,String msg) {
		// One Toast is reused for the whole task, so a new message replaces the text of the
		// visible toast instead of queueing another one.
		if(toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
