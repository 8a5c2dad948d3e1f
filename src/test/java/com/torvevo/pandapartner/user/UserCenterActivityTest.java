/*
 * Checks the user centre's routing and account actions. assertOpens clicks an entry and compares
 * the class of the next started activity. Robolectric hands each started intent out once, so
 * consecutive calls each see their own click. The logged-in tests first store the seed user
 * through SharedUser, then build the centre so that it opens in that state. The photo test goes
 * further: it feeds a picked image back as the picker's result, polls until the stored photo
 * address points at an upload, then downloads that address and compares the bytes.
 */
package com.torvevo.pandapartner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.SharedUser;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.setting.AboutUsActivity;
import com.torvevo.pandapartner.setting.MyDownLoadeActivity;
import com.torvevo.pandapartner.setting.MyMessageActivity;
import com.torvevo.pandapartner.setting.NoticeListActivity;
import com.torvevo.pandapartner.setting.PushPreceActivity;
import com.torvevo.pandapartner.views.activities.ActivitiesPopActivity;
import com.torvevo.pandapartner.views.appoint.AppointPopActivity;
import com.torvevo.pandapartner.views.favorite.FavoriteLiveChannelPopActivity;
import com.torvevo.pandapartner.views.favorite.FavoriteTVProgramCategoryPopActivity;
import com.torvevo.pandapartner.views.favorite.FavoriteVodPopActivity;
import com.torvevo.pandapartner.views.monthlydata.MonthlyDataPopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/** The user centre is the way into the account and the user's own screens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	/**
	 * Assigned in each test before assertOpens uses it.
	 */
	private UserCenterActivity centre;

	@Before
	public void startServer() throws Exception {
		// Every test here needs the server up before the centre is built.
		AppHost.server();
	}

	/** Stores the seed user 1 as logged in with auto-login. */
	private static SharedUser logIn() {
		User user = User.getNewInstance();
		user.setUserId(1);
		user.setUsername("demo");
		user.setPassword("123456");
		user.setAutoLogin(true);
		SharedUser shared = new SharedUser(RuntimeEnvironment.getApplication());
		// The SharedUser is returned so the tests can read the stored state after logout or
		// upload.
		shared.writeUserInfo(user);
		return shared;
	}

	private void assertOpens(int id, Class<?> screen) {
		centre.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so a click that starts nothing would give
		// null here and fail the assertion.
		Intent started = shadowOf(centre).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	@Test
	public void loggedOutItOpensEveryScreenAndSendsAccountEntriesToLogin() {
		// No user is stored, so the photo and message entries must lead to login, while the other
		// entries open their own screens directly.
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertOpens(R.id.user_center_login, UserLoginActivity.class);
		assertOpens(R.id.user_center_register, RegisterActivity.class);
		assertOpens(R.id.user_center_photo, UserLoginActivity.class);
		assertOpens(R.id.user_center_message, UserLoginActivity.class);
		assertOpens(R.id.user_center_favorite_vod, FavoriteVodPopActivity.class);
		assertOpens(R.id.user_center_favorite_live, FavoriteLiveChannelPopActivity.class);
		assertOpens(R.id.user_center_favorite_topic, FavoriteTVProgramCategoryPopActivity.class);
		assertOpens(R.id.user_center_appoint, AppointPopActivity.class);
		assertOpens(R.id.user_center_download, MyDownLoadeActivity.class);
		assertOpens(R.id.user_center_notice, NoticeListActivity.class);
		assertOpens(R.id.user_center_activities, ActivitiesPopActivity.class);
		assertOpens(R.id.user_center_monthly_data, MonthlyDataPopActivity.class);
		assertOpens(R.id.user_center_push, PushPreceActivity.class);
		assertOpens(R.id.user_center_about, AboutUsActivity.class);
	}

	@Test
	public void loggedInItOpensTheAccountScreensAndLogsOut() {
		SharedUser shared = logIn();
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertOpens(R.id.user_center_update_pwd, UpdatePwdActivity.class);
		assertOpens(R.id.user_center_message, MyMessageActivity.class);
		centre.findViewById(R.id.user_center_photo).performClick();
		// Logged in, the photo entry asks for content to pick, for a result, rather than opening
		// login.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(centre).getNextStartedActivityForResult().intent.getAction());

		centre.findViewById(R.id.user_center_logout).performClick();
		// Logout must remove the stored user entirely, and the login entry must show again.
		assertNull(shared.readUserInfo());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.user_center_login).getVisibility());
	}

	@Test
	public void aPickedImageIsUploadedAsTheUserPhoto() throws Exception {
		SharedUser shared = logIn();
		centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		centre.findViewById(R.id.user_center_photo).performClick();
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;

		// Any short byte array serves; the test only compares it with the bytes the server later
		// returns.
		byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver answers the picked URI with these bytes, so the activity can
		// read the image as if it came from the gallery.
		shadowOf(centre.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
		// Delivers the picker's answer to the request started by the photo click.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		String photo = "";
		// Polls for up to 10 seconds in 20 ms steps, idling the main looper each round so the
		// upload's callbacks can run, until the stored photo holds an upload path. If time runs
		// out, photo keeps its last value and the download below fails.
		for (long end = System.currentTimeMillis() + 10000; !photo.contains("/media/upload/") && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			photo = shared.shared.getString(SharedUser.shared_photo, "");
		}
		// Fetches the uploaded photo from its stored address.
		InputStream in = new URL(photo).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			served.write(b);
		}
		in.close();
		// The served bytes must equal the picked image byte for byte.
		assertTrue(Arrays.equals(image, served.toByteArray()));
	}
}
