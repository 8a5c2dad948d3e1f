/*
 * Checks the monthly data screen end to end in Robolectric: it starts the local server, gives the
 * emulated phone a subscriber id, builds the activity and reads its offer text. A click opens the
 * second layout. A first number is refused with a toast at once. Then a second number is sent, and
 * the test waits for a new toast, which must say the message was sent.
 */
package com.torvevo.pandapartner.views.monthlydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 34: the monthly data package sends a Unicom number to the subscription service. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyDataPopActivityTest {

	@Test
	public void aUnicomNumberIsSentAndTheReplyShown() throws Exception {
		AppHost.server();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460011234567890");
		MonthlyDataPopActivity screen = Robolectric.buildActivity(MonthlyDataPopActivity.class).setup().get();
		String offer = ((TextView) screen.findViewById(R.id.monthlydata_support_textview)).getText().toString();
		assertTrue(offer, offer.contains("流量包月服务"));

		screen.findViewById(R.id.monthlydata_btn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.monthlydata_second_layout).getVisibility());
		EditText number = (EditText) screen.findViewById(R.id.monthlydata_phonenumber_textview);
		number.setText("13812345678");
		screen.findViewById(R.id.monthlydata_send_btn).performClick();
		assertEquals("抱歉，当前仅支持联通手机号", ShadowToast.getTextOfLatestToast());

		number.setText("13012345678");
		// The count is read before the click so the wait below ends only on a toast shown after
		// it; otherwise the earlier refusal toast would still count as the latest.
		final int shown = ShadowToast.shownToastCount();
		screen.findViewById(R.id.monthlydata_send_btn).performClick();
		AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
	}
}
