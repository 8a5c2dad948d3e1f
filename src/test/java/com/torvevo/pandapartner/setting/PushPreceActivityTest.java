package com.torvevo.pandapartner.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push switch stops and resumes push and says so. */
@RunWith(RobolectricTestRunner.class)
public class PushPreceActivityTest {

	@SuppressWarnings("deprecation")
	private static CheckBoxPreference pushSwitch(PushPreceActivity activity) {
		return (CheckBoxPreference) activity.findPreference("push_preference");
	}

	/** Taps the switch's row in the screen's list. */
	private static void tapSwitch(PushPreceActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == pushSwitch(activity)) {
				list.performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("push switch not in the list");
	}

	@Test
	public void switchTurnsPushOffAndOn() {
		PushPreceActivity screen = Robolectric.buildActivity(PushPreceActivity.class).setup().get();
		assertTrue(pushSwitch(screen).isChecked());

		tapSwitch(screen);
		assertTrue(JPushInterface.isPushStopped(screen));
		assertEquals("已关闭推送", pushSwitch(screen).getSummary());

		tapSwitch(screen);
		assertFalse(JPushInterface.isPushStopped(screen));
		assertEquals("已开启推送", pushSwitch(screen).getSummary());
	}
}
