package com.torvevo.pandapartner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android would, with Robolectric as its host: the Application from the
 * manifest, then the launcher activity, driving the main looper and the clock until MainActivity
 * shows. Prints what the screen shows and writes target/main-screen.png. The replacement servers
 * start in-process unless -Dpandapartner.cis.url says where they already run.
 * Not part of the test suite; run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Exits 0 only when the run succeeds, so a script can test the result.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// The server is up before anything binds or launches, since the API classes read their
		// addresses when initialised.
		AppHost.server();
		AppHost.bindServices();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher activity of this package; get(0) throws if the manifest
		// declares none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		// Caps the wait at 60 seconds; if MainActivity never appears, the run goes on with
		// whatever activity is current.
		long end = System.currentTimeMillis() + 60000;
		while (!activity.getClass().getSimpleName().equals("MainActivity") && System.currentTimeMillis() < end) {
			AppHost.drive();
			Activity next = AppHost.next(activity);
			// A null from AppHost.next means no new activity was started, so the current one is
			// kept.
			activity = next == null ? activity : next;
		}
		// Gives work posted after MainActivity appears a chance to run before the screen is read.
		for (int i = 0; i < 40; i++) {
			AppHost.drive();
		}
		// The latest notice comes first in a dialog; its button leads on to the notice bar.
		Dialog notice = ShadowDialog.getLatestDialog();
		if (notice != null && notice.isShowing()) {
			System.out.println("Dialog:");
			System.out.print(AppHost.texts(notice.getWindow().getDecorView()));
			notice.findViewById(R.id.main_notice_dialog_button).performClick();
			for (int i = 0; i < 10; i++) {
				AppHost.drive();
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.print(AppHost.texts(root));
		// The measure, the layout and the bitmap all use 480 by 800, so the whole view fills the
		// picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
