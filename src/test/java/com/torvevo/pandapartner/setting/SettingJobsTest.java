/*
 * Drives three settings jobs through Robolectric. The first opens the message screen from the user
 * centre with a user already stored as logged in, then checks which messages it lists. The second
 * clicks the push switch's list row on two newly built screens in turn, so the second tap depends
 * on the state the first one saved. The last reads the version label on the About screen.
 */
package com.torvevo.pandapartner.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.SharedUser;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.user.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 32, 35 and 36: my messages, the push switch, about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@Test
	public void myMessagesListTheLoggedInUsersMessagesOnly() throws Exception {
		// Called before any screen is built, so the message screen's request has something to
		// answer it.
		AppHost.server();
		User user = User.getNewInstance();
		user.setUserId(1);
		user.setUsername("demo");
		user.setPassword("123456");
		user.setAutoLogin(true);
		// The user is stored before the centre is built; without a stored user, the message entry
		// opens the login screen instead.
		new SharedUser(RuntimeEnvironment.getApplication()).writeUserInfo(user);
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		centre.findViewById(R.id.user_center_message).performClick();
		// AppHost.next returns the activity started by the click.
		final Activity messages = AppHost.next(centre);

		// The messages arrive from a background request, so the test waits for one known message
		// before reading the whole screen.
		AppHost.waitFor(() -> AppHost.texts(messages.getWindow().getDecorView()).contains("欢迎注册"));
		// All text on the screen, gathered as one string; it is passed as each assertion's message
		// so that a failure shows what was on screen.
		String shown = AppHost.texts(messages.getWindow().getDecorView());
		// One message expected on the screen and one expected to be absent together show that only
		// this user's messages are listed.
		assertTrue(shown, shown.contains("评论已通过审核"));
		assertFalse(shown, shown.contains("新版客户端上线"));
	}

	@SuppressWarnings("deprecation")
	private static CheckBoxPreference pushSwitch(PushPreceActivity screen) {
		return (CheckBoxPreference) screen.findPreference("push_preference");
	}

	/** Opens the push settings and taps the switch's row; returns the switch. */
	private static CheckBoxPreference tapPushSwitch() {
		PushPreceActivity screen = Robolectric.buildActivity(PushPreceActivity.class).setup().get();
		// Idling the main looper lets the preference list fill its adapter before the rows are
		// scanned.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are compared by identity with the preference object. The row is clicked
			// through performItemClick, so the toggle takes the same path as a user's tap.
			if (adapter.getItem(i) == pushSwitch(screen)) {
				list.performItemClick(null, i, adapter.getItemId(i));
				return pushSwitch(screen);
			}
		}
		// Reached only when no adapter row holds the push preference.
		throw new AssertionError("push switch not in the list");
	}

	/** Each tap is on a newly opened screen, which starts from the kept state. */
	@Test
	public void pushTurnedOffOrOnIsKeptForTheNextVisit() {
		// The first tap must turn the switch off, so the switch starts on. The second tap, on
		// another fresh screen, turns it back on, which shows the off state was kept. The two
		// calls cannot swap order.
		CheckBoxPreference off = tapPushSwitch();
		assertFalse(off.isChecked());
		assertEquals("已关闭推送", off.getSummary());

		CheckBoxPreference on = tapPushSwitch();
		assertTrue(on.isChecked());
		assertEquals("已开启推送", on.getSummary());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The version label must read exactly "1.0".
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
	}
}
