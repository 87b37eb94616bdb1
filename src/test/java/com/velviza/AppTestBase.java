/*
 * Gives each Robolectric test the application and a freshly started stub CRM server. After each
 * test the server stops and four static singleton fields are set to null by reflection, so the
 * next test reloads preferences, database and config as a new process would. Helpers drive the UI
 * from the test thread: waitFor idles the main looper in a loop while background requests finish,
 * and the others tap home entries or list rows and read stored list rows through the content
 * resolver.
 */
package com.velviza;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.velviza.contentproviders.ListHelper;
import com.velviza.followups.VelvizaHomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubCrmServer;
import stubs.StubWorld;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts every test in the stub world, and clears the app's singletons after it, as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubCrmServer server;
	protected Application app;

	@Before
	public void startWorld() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubWorld.start();
	}

	@After
	public void stopWorld() throws Exception {
		server.stop();
		// The names must match the private static fields exactly; otherwise getDeclaredField
		// throws and every test fails in teardown.
		clear("com.velviza.dbhelper.DBHelper", "dbHelper");
		clear("com.velviza.followups.data.DefaultConstants", "defaultConstants");
		clear("com.velviza.configdata.VelvizaGlobalConfigData", "contactConfigData");
		clear("com.velviza.configdata.VelvizaGlobalConfigData", "followupConfigData");
	}

	private static void clear(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		// Passing null as the target is how reflection writes a static field.
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, while requests run on their threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// The wait lasts ten seconds in all, checking about every 20 ms. Each round first runs
		// pending main-thread tasks, so callbacks posted by finished requests are delivered before
		// the condition is checked.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// This is reached only after the deadline passes; fail throws, which ends the test.
		fail("condition not met in time");
	}

	protected static VelvizaHomePage startHome() {
		// setup() takes the activity through create, start and resume, so preferences are loaded
		// and the entry list is showing.
		return Robolectric.buildActivity(VelvizaHomePage.class).setup().get();
	}

	/** Taps a home page entry and answers the fragment it shows. */
	protected static <T extends Fragment> T openEntry(VelvizaHomePage home, int position, String tag) {
		ListView entries = (ListView) home.findViewById(com.velviza.followups.R.id.home_entries);
		shadowOf(entries).performItemClick(position);
		// commit() only schedules the transaction; idling runs it so the fragment can be found by
		// its tag.
		shadowOf(Looper.getMainLooper()).idle();
		@SuppressWarnings("unchecked")
		T fragment = (T) home.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment;
	}

	/** Waits for the list to fill, then taps the row. */
	protected static void tapRow(final ListView list, int position) {
		// The adapter may be set or filled by a background load, so the wait holds until the row
		// exists. For example, position 1 needs a count of at least 2.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		View row = list.getAdapter().getView(position, null, list);
		// A freshly built row from the adapter is passed to the click, so the tap works even
		// before the list has laid out its children.
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ids of the timesheets stored for the list, in order of id. */
	protected String storedTimesheetIds(String listName) {
		Cursor cursor = app.getContentResolver().query(ListHelper.getContentListUri(121L), new String[] { "_id" },
				"list_identifier = ?", new String[] { listName }, null);
		List<Integer> ids = new ArrayList<>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		// Sorting makes the result independent of query order, for example "[3, 7]".
		Collections.sort(ids);
		return ids.toString();
	}
}
