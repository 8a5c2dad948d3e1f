package com.torvevo.pandapartner.user;

import static org.junit.Assert.assertEquals;

import com.torvevo.pandapartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login button, wired by @ViewInject(click = "onclickView"), refuses an empty user name. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

	@Test
	public void loginWithEmptyUserNameIsRefused() {
		UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		screen.findViewById(R.id.btn_user_login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
	}
}
