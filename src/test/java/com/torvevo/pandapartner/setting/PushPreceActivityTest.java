package com.torvevo.pandapartner.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push switch stops and resumes push, and the screen shows the state it left. */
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
		assertEquals("已关闭推送", pushSwitch(screen).getSummary());
		PushPreceActivity reopened = Robolectric.buildActivity(PushPreceActivity.class).setup().get();
		assertFalse(pushSwitch(reopened).isChecked());

		tapSwitch(reopened);
		assertEquals("已开启推送", pushSwitch(reopened).getSummary());
		assertTrue(pushSwitch(Robolectric.buildActivity(PushPreceActivity.class).setup().get()).isChecked());
	}
}
