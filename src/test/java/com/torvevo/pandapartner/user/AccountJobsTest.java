/*
 * Covers register, log in and change password. Each test starts at a freshly built user centre,
 * taps one entry, and works on the activity that the tap started. Local checks are asserted
 * straight after a click. Server answers arrive on a background request, so the test waits for a
 * new toast or dialog before reading them. The login test also reads the stored user afterwards
 * and builds a second centre to see the stored name. The password test creates its own account
 * through CisApi, stores it as logged in, and finally logs in directly to confirm the new password
 * on the server.
 */
package com.torvevo.pandapartner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.bean.SharedUser;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.util.Rein;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 26-28: register, log in and change the password, each from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Set by each openFromCentre call; the login test checks that this centre finishes once login
	 * succeeds.
	 */
	private UserCenterActivity centre;

	@Before
	public void startServer() throws Exception {
		AppHost.server();
	}

	/**
	 * Builds a new centre on every call, so no state from an earlier screen carries over, and
	 * returns the screen the button opened.
	 */
	private Activity openFromCentre(int button) throws Exception {
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		centre.findViewById(button).performClick();
		return AppHost.next(centre);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Reads a field's current text, for example a username passed on to the login screen.
	 */
	private static String field(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the toast the background request ends with. */
	private static String clickAndWaitForToast(Activity screen, int id) throws Exception {
		// The count is taken before the click, so a toast left from an earlier step cannot end the
		// wait. Once the count rises, the latest toast is the one this click produced.
		final int shown = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerRefusesDifferingPasswordsThenLeadsToLoginWithTheName() throws Exception {
		Activity register = openFromCentre(R.id.user_center_register);
		type(register, R.id.et_register_username, "小李");
		type(register, R.id.et_register_password, "abc");
		type(register, R.id.et_register_true_password, "abd");
		type(register, R.id.et_register_tel, "13812345678");
		register.findViewById(R.id.btn_register).performClick();
		// Read with no wait: the mismatched confirmation is refused on the click itself, before
		// any request.
		assertEquals("两次输入的密码不一致~", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_register_true_password, "abc");
		register.findViewById(R.id.btn_register).performClick();
		// Registration answers in the background. The dialog's message is matched as well as its
		// presence, so an older dialog cannot end the wait.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "注册成功啦！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pending work from the button click is driven before the next started activity is read.
		AppHost.drive();
		Activity login = AppHost.next(register);
		assertEquals(UserLoginActivity.class, login.getClass());
		// Registration hands the new name to the login screen's username field.
		assertEquals("小李", field(login, R.id.et_username));
	}

	@Test
	public void loginShowsTheServersRefusalThenLogsInWithAutoLoginKept() throws Exception {
		Activity login = openFromCentre(R.id.user_center_login);
		// With the username empty, the click is refused at once, with no server round trip.
		login.findViewById(R.id.btn_user_login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
		type(login, R.id.et_username, "demo");
		type(login, R.id.et_psw, "wrong");
		// A wrong password gets the server's refusal text, and the login screen must stay open for
		// another try.
		assertEquals("用户名或密码错误", clickAndWaitForToast(login, R.id.btn_user_login));
		assertFalse(login.isFinishing());

		type(login, R.id.et_psw, "123456");
		assertEquals("登录成功", clickAndWaitForToast(login, R.id.btn_user_login));
		// A successful login returns RESULT_OK and closes both the login screen and the centre
		// that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertTrue(centre.isFinishing());
		User stored = new SharedUser(RuntimeEnvironment.getApplication()).readUserInfo();
		assertEquals(1, stored.getUserId());
		// The auto-login box was ticked before the failed attempt and must still count for the
		// successful one.
		assertTrue(stored.isAutoLogin());
		// A centre built afterwards reads the stored user and shows its name.
		UserCenterActivity again = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals("demo", field(again, R.id.user_center_name));
	}

	@Test
	public void changePasswordChecksTheOldOneThenLeadsToLogin() throws Exception {
		// A user of this test's own, so the seed users keep their passwords.
		CisApi.register(CisApi.baseChange("小张"), "old", "13812345678", null);
		// Logging in through the API yields the user with its server-side id. The password and
		// auto-login flag are set on it before storing, as for the seed user elsewhere.
		User user = JsonParser.login(CisApi.login(CisApi.baseChange("小张"), "old", null));
		user.setPassword("old");
		user.setAutoLogin(true);
		new SharedUser(RuntimeEnvironment.getApplication()).writeUserInfo(user);

		Activity change = openFromCentre(R.id.user_center_update_pwd);
		type(change, R.id.et_change_older_pwd, "wrong");
		type(change, R.id.et_change_new_pwd, "new");
		type(change, R.id.et_change_new_reply_pwd, "new");
		change.findViewById(R.id.btn_changepwd_submit).performClick();
		// Read with no wait, so the old password is checked against the stored one on the click,
		// before any request.
		assertEquals("旧密码输入错误", ShadowToast.getTextOfLatestToast());

		type(change, R.id.et_change_older_pwd, "old");
		assertEquals("密码修改成功！", clickAndWaitForToast(change, R.id.btn_changepwd_submit));
		// After the change, the next screen is the login screen with the username filled in.
		assertEquals("小张", field(AppHost.next(change), R.id.et_username));
		// Passing a Rein lets the test inspect the HTTP request the login call made.
		Rein rein = new Rein();
		String reply = CisApi.login(CisApi.baseChange("小张"), "new", rein);
		// A login with the new password is judged by the server's reply code.
		assertEquals("000", JsonParser.getJSONMessage(reply).getCode());
		// the password goes in the request's body, not in its address
		assertNull(rein.getHttpUriRequest().getURI().getQuery());
	}
}
