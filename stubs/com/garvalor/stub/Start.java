/*
 * The start, not a test: runs the app in its host, Robolectric, against the stand-ins of stubs/.
 * It starts them, points the app at them, launches the manifest's launcher activity, prints the
 * texts the screen shows and writes a PNG of the screen. Run it as the README says.
 */
package com.garvalor.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class Start {

	@Test
	public void start() throws Exception {
		CrmServer crm = CrmServer.shared();
		System.out.println("CRM stand-in on 127.0.0.1:" + crm.port() + " (JVM proxy)");
		XmppServer xmpp = XmppServer.shared();
		xmpp.configure(RuntimeEnvironment.getApplication());
		System.out.println("XMPP stand-in on 127.0.0.1:" + xmpp.port() + " (push preferences)");
		PhoneCalendarProvider.install();
		// 480×800 px at hdpi: 533dp gives 799 px, so the height is set in pixels
		ShadowDisplay display = Shadows.shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setHeight(800);
		display.setRealHeight(800);

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		String name = launchers.get(0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		System.out.println("Launched " + name);

		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/screen.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png);
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
					: "[" + text.getHint() + "]";
			if (shown.length() > 0) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
