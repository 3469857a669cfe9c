/*
 * Launches the package's launcher activity under Robolectric on a 360×640 dp xhdpi screen with
 * native graphics, then runs the queued background tasks. It draws the window into
 * target/main-screen.png. It prints the title, the text of each visible TextView, and any latest
 * dialog's title and message.
 */
package Kevin.ari.time;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/** Starts the app in its host, Robolectric: mvn -q test -Dtest=StartApp (not a test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		PausedExecutorService tasks = Support.pauseTasks();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("Kevin.ari.time");
		// The activity class comes from the launch intent, so whichever activity is declared as
		// the launcher is started.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		tasks.runAll(); // the usage record and the update check
		Support.idle();
		View root = activity.getWindow().getDecorView();
		// The decor view is already laid out by setup, so its size gives the bitmap's size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getTitle() + " -> target/main-screen.png");
		print(root);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
		}
	}

	private static void print(View view) {
		// Walks the tree depth first. isShown also needs every ancestor visible, so hidden
		// TextViews, buttons included, are skipped.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// Empty text prints the hint in brackets, or "[null]" if there is none.
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
