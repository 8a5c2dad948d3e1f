package com.torvevo.pandapartner;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvevo.pandapartner.download.DownloadService;
import com.torvevo.pandapartner.main.MainActivity;
import com.torvevo.pandapartner.service.AppointService;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays on a device, for the launcher and the tests: the replacement
 * servers, bound services, and a main looper driven while background requests run.
 */
public final class AppHost {

	private static ReplacementServer server;

	private AppHost() {
	}

	/** Starts the replacement servers in this JVM once, unless -Dpandapartner.cis.url names running ones. */
	public static ReplacementServer server() throws Exception {
		// Port 0 takes any free port. With the property set, the field stays null and null is
		// returned.
		if (server == null && System.getProperty("pandapartner.cis.url") == null) {
			server = ReplacementServer.start(0);
		}
		return server;
	}

	/** Lets the app's bindService calls connect, as the system does, to a created service's binder. */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		bind(app, DownloadService.class);
		bind(app, AppointService.class);
	}

	private static void bind(Application app, Class<? extends Service> type) {
		Intent intent = new Intent(app, type);
		Service service = Robolectric.buildService(type, intent).create().get();
		// A later bindService with an equal intent receives this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
	}

	/**
	 * Moves the local clock to hh:mm by the time zone, on the same local day where a zone allows,
	 * so a test can move it on within a day; the app and the servers read it alike.
	 */
	public static void clockAt(int hour, int minute) {
		long now = System.currentTimeMillis();
		// Whole UTC minutes since the epoch; seconds are dropped.
		long minutes = now / 60000;
		// The current local day number, floored so that days before 1970 also come out right.
		long day = Math.floorDiv(minutes + TimeZone.getDefault().getOffset(now) / 60000, 24 * 60);
		// New zone offset = wanted local minute − UTC minute. At 10:00 UTC on a +08:00 day, a
		// target of 09:30 gives offset −30, so the zone is GMT-00:30.
		long offset = day * 24 * 60 + hour * 60 + minute - minutes;
		// java.time takes zones up to 18 hours off; past that the day moves.
		if (Math.abs(offset) > 18 * 60) {
			// At 02:00 UTC on a +08:00 day, a target of 23:00 gives 1260, which becomes −180
			// (GMT-03:00). That is 23:00 on the previous day.
			offset -= Long.signum(offset) * 24 * 60;
		}
		// The default zone is global to the JVM and stays in place for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
				offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/**
	 * Sets up a live test at hh:mm local time: the servers and the bound services run, and every
	 * stream the players open lasts 60 s and is ready at once.
	 */
	public static void liveAt(int hour, int minute) throws Exception {
		clockAt(hour, minute);
		server();
		bindServices();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every source is 60 s long, with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	/**
	 * Moves the clock to hh:mm and opens the main screen, whose reminder service, bound again, raises
	 * what starts then; returns the text of the first notification.
	 */
	public static String reminderAt(int hour, int minute) throws Exception {
		clockAt(hour, minute);
		bindServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		final NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notes).getAllNotifications().size() > 0);
		// Only the first notification is read, and its text must be set or this throws.
		return shadowOf(notes).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Tells the surface's callbacks that it was created, as the window does on a device. */
	public static void surfaceCreated(SurfaceView surface) {
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
	}

	/** What a user's pull up at the end of the list asks for. */
	@SuppressWarnings("rawtypes")
	public static void pullUp(PullToRefreshBase<?> view) throws Exception {
		// This is a private field of the pull-to-refresh library, and it is null unless an
		// OnRefreshListener2 was set.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) field.get(view)).onPullUpToRefresh(view);
	}

	/** Lets background requests finish and runs what they post, moving the clock on a little. */
	public static void drive() throws InterruptedException {
		// Gives background threads real time, then runs 200 ms of looper time for what they
		// posted.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Drives the looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before the first drive. Each round takes at least 50 ms and
		// moves the looper 200 ms, so 20 real seconds can move it up to about 80 s.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			drive();
		}
	}

	/** Starts the activity that the given activity asked to start, if any. */
	public static Activity next(Activity from) throws Exception {
		// The shadow removes the intent it returns, so each call yields the next started activity.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** The visible texts under a view, one a line, in the order they are laid out. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		texts(view, "", sb);
		return sb.toString();
	}

	private static void texts(View view, String indent, StringBuilder sb) {
		// Covers both INVISIBLE and GONE, and skips the whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(indent).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children go in index order, each level two spaces deeper.
				texts(group.getChildAt(i), indent + "  ", sb);
			}
		}
	}

	/** The threads alive now that match, to tell those a screen or service leaves behind. */
	public static Set<Thread> threads(Predicate<Thread> which) {
		Set<Thread> threads = new HashSet<Thread>();
		// A snapshot, so threads may end or start right after it is taken.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (which.test(thread)) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/** The timer threads alive now. */
	public static Set<Thread> timers() {
		// java.util.Timer names its threads "Timer-N" when no name is given.
		return threads(thread -> thread.getName().startsWith("Timer-"));
	}
}
