/*
 * Walks the app screen by screen. App.launch gives the first activity. show prints every visible
 * text of the current screen and saves a PNG of its window under target/. The loop then advances
 * the main looper until that screen starts another activity, which App.start brings up as the next
 * screen. The run ends when a screen starts nothing within 50 rounds.
 */
package com.dalneren.silupaymr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneren.silupaymr.test.App;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the gateway replacement, then the app from the launcher activity through
 * AppInit; lets each screen run and prints what it shows, with a PNG of it under target/.
 * Run alone: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Activity screen = App.launch();
		for (int n = 1; screen != null; n++) {
			show(n, screen);
			Activity current = screen;
			// Cleared so the outer loop ends unless a newly started activity is found below.
			screen = null;
			// up to 5 s of the app's time for the screen to start the next one
			for (int i = 0; i < 50 && screen == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// A short real sleep gives background threads, which the looper's fake clock does
				// not drive, time to progress.
				Thread.sleep(10);
				// Peeking first means getNextStartedActivity consumes the intent only when one
				// exists.
				if (shadowOf(current).peekNextStartedActivity() != null) {
					screen = App.start(shadowOf(current).getNextStartedActivity());
				}
			}
		}
	}

	private static void show(int n, Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("[" + n + "] " + screen.getClass().getName() + ":" + texts);
		// Each size is clamped to at least 1, since createBitmap rejects a zero width or height,
		// as a never-laid-out root would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start-" + n + "-" + screen.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    " + png.getPath());
	}

	/**
	 * Depth-first over the view tree: a view that is not shown is skipped with its whole subtree,
	 * and only non-empty TextView texts are appended.
	 */
	private static void collect(View v, StringBuilder texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
