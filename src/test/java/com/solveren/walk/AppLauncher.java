package com.solveren.walk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbebex.activitymonitor.CoreTestSupport;
import com.solveren.walk.server.WalkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test: the host's part of running the app. It starts the backend
 * stand-in on 127.0.0.1, lets Robolectric create the Application from the manifest, launches the
 * manifest's launcher activity and each activity that is started in turn, as the system would, and
 * taps the views whose ids -Dwalk.taps names (comma separated), one after another. After the launch
 * and after each tap it writes the screen on top as target/screen-N.png and its visible texts as
 * target/screen-N.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	private static WalkServer server;
	private ActivityController<? extends Activity> top;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SocialTestSupport.startServer();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();
		CoreTestSupport.bindStepCountService();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		write(0);
		String[] taps = System.getProperty("walk.taps", "").split(",");
		for (int i = 0; i < taps.length; i++) {
			if (!taps[i].trim().isEmpty()) {
				top.get().findViewById(app.getResources().getIdentifier(taps[i].trim(), "id", app.getPackageName())).performClick();
				launch(null);
				write(i + 1);
			}
		}
		server.stop();
	}

	/** Starts the intent, if any, then each activity that was started meanwhile; the last one that stays is on top. */
	private void launch(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (settle(); intent != null || (intent = shadowOf(app).getNextStartedActivity()) != null; intent = null) {
			if (top != null && !top.get().isFinishing()) {
				top.pause().stop();
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
			settle();
			if (top == null || !started.get().isFinishing()) {
				top = started;
			}
		}
	}

	/** Lets the main looper and the app's background work run for a second. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void write(int step) throws IOException {
		View decor = top.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen-" + step + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter("target/screen-" + step + ".txt", "UTF-8")) {
			out.println(top.get().getClass().getName());
			writeTexts(decor, out);
		}
	}

	private static void writeTexts(View view, PrintWriter out) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				writeTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
