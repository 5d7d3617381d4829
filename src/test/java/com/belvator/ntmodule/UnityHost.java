/*
 * run reads the call file line by line, finds each NtModule method by name and argument count,
 * converts the arguments for int parameters, invokes the method statically and prints its result
 * if it has one. After each call it answers the screens started meanwhile and prints the toasts
 * not yet printed, so each call's effects follow it in the output. NtModuleTest also uses
 * answerStartedActivities to finish sign-ins and binds.
 */
package com.belvator.ntmodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example: plays Unity's part. It starts MainActivity, then calls NtModule's statics by name, one
 * line of the file named by -Dcalls each (method TAB arg TAB ...), as Unity's CallStatic does, and
 * answers each activity started for a result as Android would.
 * Run: mvn -q test -Dtest=UnityHost -Dcalls=examples/session.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shadow's list of shown toasts keeps growing, and toastsSeen marks how many have
		// already been printed.
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		int toastsSeen = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] words = line.split("\t");
			// The arguments are copied into an Object[] so int values can replace their strings
			// below; a line with only a method name gives no arguments.
			Object[] args = Arrays.copyOfRange(words, 1, words.length, Object[].class);
			Method method = find(words[0], args.length);
			// Only int parameters are parsed, and all others are passed as the text from the file;
			// a non-number for an int throws NumberFormatException.
			for (int i = 0; i < args.length; ++i)
				if (method.getParameterTypes()[i] == int.class)
					args[i] = Integer.parseInt(words[i + 1]);
			System.out.println("> NtModule." + words[0] + Arrays.toString(args));
			// The null receiver works only for static methods.
			Object result = method.invoke(null, args);
			if (method.getReturnType() != void.class)
				System.out.println("< " + result);
			answerStartedActivities(activity);
			for (; toastsSeen < toasts.size(); ++toastsSeen)
				System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
		}
	}

	private static Method find(String name, int argCount) throws NoSuchMethodException {
		// getMethods returns public methods, inherited ones included, in no set order, so when
		// overloads share an argument count the first one found wins.
		for (Method method : NtModule.class.getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == argCount)
				return method;
		throw new NoSuchMethodException(name);
	}

	/**
	 * A screen that exists here is started and its result handed back; an intent that nothing here
	 * answers comes back RESULT_CANCELED.
	 */
	static void answerStartedActivities(Activity activity) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// Activities started without a result, such as a share chooser, are drained first and only
		// printed, with their extras and those of any wrapped intent.
		for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
			Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("activity started: " + started + " " + started.getExtras() + (inner == null ? "" : " " + inner.getExtras()));
		}
		for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
			// A negative request code asks for no result, so nothing is answered.
			if (started.requestCode < 0)
				continue;
			// If no activity resolves for the intent, the result stays RESULT_CANCELED with no
			// data.
			ResolveInfo screen = activity.getPackageManager().resolveActivity(started.intent, 0);
			int resultCode = Activity.RESULT_CANCELED;
			Intent data = null;
			if (screen != null) {
				Class<? extends Activity> screenClass = Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
				// Builds the screen with the started intent, runs it through setup, then reads the
				// result it set; LoginActivity sets its result and finishes in onCreate.
				ShadowActivity answer = shadowOf(Robolectric.buildActivity(screenClass, started.intent).setup().get());
				resultCode = answer.getResultCode();
				data = answer.getResultIntent();
			}
			System.out.println("activity result: request " + started.requestCode + ", result " + resultCode);
			// Delivers the result to MainActivity.onActivityResult and lets posted work run; the
			// loop then picks up any screen that this handling started.
			shadow.receiveResult(started.intent, resultCode, data);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
