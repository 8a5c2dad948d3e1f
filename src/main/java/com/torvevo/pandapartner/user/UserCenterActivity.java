/*
 * Shows the user centre: the stored user's name and photo, the buttons that fit the login state,
 * and entries to favourites, appointments, downloads, messages, notices and settings screens.
 * showUser reads the user from SharedUser and sets the cached logined flag, which the photo and
 * message clicks read; it runs on create, on a login broadcast, after logout and after a photo
 * upload. Picking a photo goes through the system picker, then onActivityResult, then
 * UploadPhotoTask, which copies the image, uploads it and stores the returned user.
 */
package com.torvevo.pandapartner.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BaseFinalActivity;
import com.torvevo.pandapartner.bean.Result;
import com.torvevo.pandapartner.bean.SharedUser;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.setting.AboutUsActivity;
import com.torvevo.pandapartner.setting.MyDownLoadeActivity;
import com.torvevo.pandapartner.setting.MyMessageActivity;
import com.torvevo.pandapartner.setting.NoticeListActivity;
import com.torvevo.pandapartner.setting.PushPreceActivity;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.views.activities.ActivitiesPopActivity;
import com.torvevo.pandapartner.views.appoint.AppointPopActivity;
import com.torvevo.pandapartner.views.favorite.FavoriteLiveChannelPopActivity;
import com.torvevo.pandapartner.views.favorite.FavoriteTVProgramCategoryPopActivity;
import com.torvevo.pandapartner.views.favorite.FavoriteVodPopActivity;
import com.torvevo.pandapartner.views.monthlydata.MonthlyDataPopActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description: 用户中心, the way into login/register, the account and the user's own screens
 */
public class UserCenterActivity extends BaseFinalActivity implements ImageLoaderInterface {

	/** The open centre; a successful login finishes it. */
	public static UserCenterActivity instance;

	/**
	 * Request code matched in onActivityResult to recognise the photo picker's reply.
	 */
	private static final int REQUEST_PICK_PHOTO = 1;

	/**
	 * Every clickable view names onclickView, which tells the views apart by comparing the clicked
	 * view with these fields.
	 */
	@ViewInject(click = "onclickView", id = R.id.activity_back_button_user)
	ImageButton back;
	@ViewInject(id = R.id.activity_title_text_view)
	TextView tv_title;
	// 头像和用户名
	@ViewInject(click = "onclickView", id = R.id.user_center_photo)
	ImageView iv_photo;
	@ViewInject(id = R.id.user_center_name)
	TextView tv_name;
	// 登录、注册、退出、修改密码
	@ViewInject(click = "onclickView", id = R.id.user_center_login)
	Button btn_login;
	@ViewInject(click = "onclickView", id = R.id.user_center_register)
	Button btn_register;
	@ViewInject(click = "onclickView", id = R.id.user_center_logout)
	Button btn_logout;
	@ViewInject(click = "onclickView", id = R.id.user_center_update_pwd)
	Button btn_update_pwd;
	// 功能入口
	@ViewInject(click = "onclickView", id = R.id.user_center_favorite_vod)
	TextView tv_favorite_vod;
	@ViewInject(click = "onclickView", id = R.id.user_center_favorite_live)
	TextView tv_favorite_live;
	@ViewInject(click = "onclickView", id = R.id.user_center_favorite_topic)
	TextView tv_favorite_topic;
	@ViewInject(click = "onclickView", id = R.id.user_center_appoint)
	TextView tv_appoint;
	@ViewInject(click = "onclickView", id = R.id.user_center_download)
	TextView tv_download;
	@ViewInject(click = "onclickView", id = R.id.user_center_message)
	TextView tv_message;
	@ViewInject(click = "onclickView", id = R.id.user_center_notice)
	TextView tv_notice;
	@ViewInject(click = "onclickView", id = R.id.user_center_activities)
	TextView tv_activities;
	@ViewInject(click = "onclickView", id = R.id.user_center_monthly_data)
	TextView tv_monthly_data;
	@ViewInject(click = "onclickView", id = R.id.user_center_push)
	TextView tv_push;
	@ViewInject(click = "onclickView", id = R.id.user_center_about)
	TextView tv_about;

	private SharedUser sharedUser;
	private User user;
	/**
	 * Cached by showUser; clicks read it instead of the store, so it reflects the last redraw.
	 */
	private boolean logined;

	/**
	 * Redraws whenever a login succeeds elsewhere, so the centre updates without being reopened.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUser();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		instance = this;
		tv_title.setText("用户中心");
		sharedUser = new SharedUser(this);
		// Registered here and unregistered in onDestroy; the two must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(loginReceiver, new IntentFilter(
				UserLoginActivity.ACTION_LOGIN_SUCCESS));
		showUser();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	/**
	 * Shows the stored user and the buttons that fit the login state.
	 */
	private void showUser() {
		user = sharedUser.readUserInfo();
		// A stored user counts as logged in when either flag is set, so isLogined false with
		// isAutoLogin true still shows the account.
		logined = user != null && (user.isLogined() || user.isAutoLogin());
		if (logined) {
			tv_name.setText(user.getUsername());
			imageLoader.displayImage(user.getPhotoUrl(), iv_photo, options);
		} else {
			tv_name.setText("未登录");
			// Cancels any pending photo load first, so a late result cannot replace the
			// placeholder.
			imageLoader.cancelDisplayTask(iv_photo);
			iv_photo.setImageResource(R.drawable.img_placeholder);
		}
		// Login and register show only when logged out, and logout and change-password only when
		// logged in, so each state shows exactly two of the four buttons.
		btn_login.setVisibility(logined ? View.GONE : View.VISIBLE);
		btn_register.setVisibility(logined ? View.GONE : View.VISIBLE);
		btn_logout.setVisibility(logined ? View.VISIBLE : View.GONE);
		btn_update_pwd.setVisibility(logined ? View.VISIBLE : View.GONE);
	}

	public void onclickView(View v) {
		if (v == back) {
			finish();
		} else if (v == btn_login) {
			open(UserLoginActivity.class);
		} else if (v == btn_register) {
			open(RegisterActivity.class);
		} else if (v == btn_logout) {
			// Clears the stored user and calls User.clear(), then showUser rereads the store to
			// redraw the logged-out state.
			sharedUser.clearUserInfo();
			User.clear();
			showUser();
		} else if (v == btn_update_pwd) {
			open(UpdatePwdActivity.class);
		} else if (v == iv_photo) {
			// 头像: picked from the system's image picker, only for a logged-in user
			if (logined) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICK_PHOTO);
			} else {
				open(UserLoginActivity.class);
			}
		} else if (v == tv_favorite_vod) {
			open(FavoriteVodPopActivity.class);
		} else if (v == tv_favorite_live) {
			open(FavoriteLiveChannelPopActivity.class);
		} else if (v == tv_favorite_topic) {
			open(FavoriteTVProgramCategoryPopActivity.class);
		} else if (v == tv_appoint) {
			open(AppointPopActivity.class);
		} else if (v == tv_download) {
			open(MyDownLoadeActivity.class);
		} else if (v == tv_message) {
			// The message list is per user id, so it needs a login.
			open(logined ? MyMessageActivity.class : UserLoginActivity.class);
		} else if (v == tv_notice) {
			open(NoticeListActivity.class);
		} else if (v == tv_activities) {
			open(ActivitiesPopActivity.class);
		} else if (v == tv_monthly_data) {
			open(MonthlyDataPopActivity.class);
		} else if (v == tv_push) {
			open(PushPreceActivity.class);
		} else if (v == tv_about) {
			open(AboutUsActivity.class);
		}
	}

	private void open(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a reply without a Uri, does nothing.
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK
				&& data != null && data.getData() != null) {
			new UploadPhotoTask(data.getData()).execute();
		}
	}

	/**
	 * Copies the picked image to a file and uploads it as the user's photo.
	 */
	class UploadPhotoTask extends MyAsyncTask {
		private Uri uri;

		public UploadPhotoTask(Uri uri) {
			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			showDialog("正在上传头像，请稍侯。。。");
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground() {
			User resultUser = null;
			try {
				// Uses a fixed name in the cache directory, so each upload overwrites the previous
				// copy; the upload reads the file by path, so the picked content must be copied
				// here first.
				File file = new File(getCacheDir(), "user_photo.jpg");
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, which ends the loop, and each pass
				// writes only the n bytes read; for example, reads of 8192, 8192 and 3616 bytes
				// copy a 20000-byte image.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				// Uses the user cached by the last showUser; the picker only opens while logined
				// is true, which requires a non-null user.
				String json = CisApi.update_user_photo(user.getUserId(),
						file.getAbsolutePath());
				resultUser = JsonParser.getJSONMessageImager(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultUser;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dismissDialog();
			User resultUser = (User) result;
			Result uploadResult = resultUser != null ? resultUser.getResult() : null;
			// Success needs both a parsed user and result code 000, the same test that
			// Result.isSuccess makes.
			if (uploadResult != null && "000".equals(uploadResult.getCode())) {
				// 新头像写到Sharedpreference
				sharedUser.writeUserInfo(resultUser);
				showToast("头像上传成功");
				// Rereads the store just written, so the new photo address is displayed.
				showUser();
			} else {
				showToast("头像上传失败");
			}
		}
	}
}
