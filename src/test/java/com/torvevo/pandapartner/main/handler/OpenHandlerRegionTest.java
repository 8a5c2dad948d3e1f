/*
 * Checks OpenHandler.isAllowPlay against three located addresses. Each test sets the address as a
 * system property, then re-initialises the application's location service so that it reads that
 * address. The test then reads the verdict, and for a refusal it also reads the toast.
 */
package com.torvevo.pandapartner.main.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.torvevo.pandapartner.app.PandaPartnerApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Region-limited content plays only where the located address is in Sichuan, or not yet known. */
@RunWith(RobolectricTestRunner.class)
public class OpenHandlerRegionTest {

	/**
	 * Application context, used both to reach the LocationManager and as the context argument of
	 * isAllowPlay.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is switched on in Robolectric's LocationManager shadow before each
		// test locates.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		// System properties outlive a single test in the same JVM, so the address is cleared here
		// to keep it from reaching the next test.
		System.clearProperty("pandapartner.location.address");
	}

	/** The device reports the address; the app's location service picks it up. */
	private void locateAt(String address) {
		// The property must be set before initLocationService is called, or the service would pick
		// up the previous address.
		System.setProperty("pandapartner.location.address", address);
		PandaPartnerApplication.instance.initLocationService();
	}

	@Test
	public void addressInSichuanPlays() {
		locateAt("中国四川省成都市武侯区");
		assertTrue(OpenHandler.isAllowPlay(1, context, true));
	}

	@Test
	public void addressOutsideSichuanIsRefusedWithTip() {
		locateAt("中国北京市海淀区");
		assertFalse(OpenHandler.isAllowPlay(1, context, true));
		// A refusal must also tell the user why, so the latest toast is compared with the tip
		// text.
		assertEquals("该内容仅限四川省内播放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownAddressPlays() {
		// An empty address is the not-yet-located case, and it must not block playback.
		locateAt("");
		assertTrue(OpenHandler.isAllowPlay(1, context, true));
	}
}
