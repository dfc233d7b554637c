/*
 * Static helpers shared by the Robolectric tests, which move between screens by hand in the order
 * the app would. start builds an activity through its whole startup, and started and follow read
 * the intent an activity asked Android to launch. returnTo delivers a finished screen's result
 * back to the screen that started it. idle and waitUntil run the main looper; count, rowText and
 * click work on a list's adapter rather than on laid-out rows.
 */
package it.sylenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import it.sylenix.data.DataJson;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.utils.Utils;

/**
 * Test helpers: start screens as the app starts them, follow what they start, wait for their
 * background work.
 */
public final class Screens {

	private Screens() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen) {
		// This intent names only the screen and carries no extras.
		return start(screen, new Intent(app(), screen));
	}

	/** The intent that from started last, checked to open the given screen. */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity takes the intent out of the shadow's queue, so each call consumes
		// one start. The next call sees the start after it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen that from started last, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return start(screen, started(from, screen));
	}

	/** Hands the result of the screen that from started for a result back to it. */
	public static void returnTo(Activity from, Intent forResult, Activity finished) {
		assertTrue(finished.isFinishing());
		// receiveResult looks up the request code under which from started forResult and calls
		// from's onActivityResult with the finished screen's code and data.
		shadowOf(from).receiveResult(forResult, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Loads the bundled how-tos and poses into the database, as the categories screen does. */
	public static void loadHowTos() {
		DatabaseDAO db = new DatabaseDAO(app());
		// Reads the JSON asset, parses it into DataJson with Gson and loads it into the database,
		// then closes this DAO's connection.
		db.loadFromJson(new Gson().fromJson(Utils.getJsonDataStringFromAsset(app()), DataJson.class));
		db.closeDb();
	}

	public static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until background work has brought the condition about. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Tries at most 400 times with 25 ms sleeps, about ten seconds in all. Each pass idles the
		// looper so results posted from background threads reach the main thread.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("waited too long", condition.getAsBoolean());
	}

	public static void click(AdapterView<?> list, int position) {
		// Passes a null view and uses the position as the id, which is enough for listeners that
		// read only the position.
		list.performItemClick(null, position, position);
	}

	public static int count(AdapterView<?> list) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// A list with no adapter yet counts as empty, not as an error.
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The text of the view with this id in the row at position of a list. */
	public static String rowText(ListView list, int position, int id) {
		// Asks the adapter for a fresh row view, so this works for rows that are off screen or not
		// yet laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
