/*
 * Adds a user with the kids flag, registers DangerousServiceStandIn and starts the launcher. It
 * then lays the window out at 480 by 800 and walks the view tree depth first, printing visible
 * text and switch states. Finally it draws the same tree into a bitmap and saves it as a PNG. The
 * NATIVE graphics mode is what lets the drawing produce real pixels.
 */
package com.melrarex.multiusers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.settings.DangerousServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the launcher on a stand-in phone (the owner and one kids profile, the
 * Settings stand-in registered). Prints what the screen shows and writes target/launcher.png.
 * Not a test; `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOnPhone {

	@Test
	public void start() throws Exception {
		Application phone = RuntimeEnvironment.getApplication();
		shadowOf((UserManager) phone.getSystemService(Application.USER_SERVICE)).addUser(10, "Kid", 0x40000000);
		DangerousServiceStandIn.register(phone);

		View screen = Robolectric.setupActivity(MultiUsersActivity.class).getWindow().getDecorView();
		// Measuring and laying out by hand gives the tree its size; without it every view is 0 by
		// 0 and draws nothing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		print(screen);

		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path resolves from the working directory, and the target directory must
		// already exist or opening the stream throws.
		try (FileOutputStream png = new FileOutputStream("target/launcher.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Wrote target/launcher.png");
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Switch is tested before TextView because a Switch is also a TextView; in the other order
		// its text would print instead of its state.
		if (view instanceof Switch) {
			System.out.println("[switch " + (((Switch) view).isChecked() ? "on" : "off") + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
