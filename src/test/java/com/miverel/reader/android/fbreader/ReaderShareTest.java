/*
 * Follows the reader's outward paths under Robolectric: recommending the book through
 * ShareActivity and ShareDialog, the crash handler's report screen, the exit dialog after storage
 * removal, and the two contact pickers. The package manager is given fake send targets and
 * FakeContacts is registered for both contact authorities, so every screen runs on known data.
 * Each test follows the started intents one hop at a time, building each activity from the intent
 * the previous one recorded.
 */
package com.miverel.reader.android.fbreader;

import static com.miverel.reader.android.fbreader.ReaderTest.app;
import static com.miverel.reader.android.fbreader.ReaderTest.idle;
import static com.miverel.reader.android.fbreader.ReaderTest.open;
import static com.miverel.reader.android.fbreader.ReaderTest.reset;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.util.BugReportActivity;
import com.miverel.util.ContactList;
import com.miverel.util.ContactList1;
import com.miverel.util.ShareActivity;
import com.miverel.util.ShareDialog;
import com.miverel.util.showDia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderShareTest {
	@Before
	public void fresh() throws Exception {
		reset();
	}

	/**
	 * Builds a minimal ResolveInfo: nonLocalizedLabel is the label the dialog filters on, and
	 * packageName is the package the chosen send intent is aimed at.
	 */
	private static ResolveInfo shareApp(String label, String pkg) {
		final ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Send";
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		return info;
	}

	@Test
	public void recommendSharesBookThroughShareDialog() {
		final Reader reader = open();
		app().doAction("recommend");
		final Intent started = shadowOf(reader).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		final String text = "我正在阅读：灯塔";
		assertEquals(text, started.getStringExtra(Intent.EXTRA_TEXT));
		// the bundled book's path has no "<id>.miverel" part
		assertNull(started.getStringExtra(Intent.EXTRA_UID));

		// The seeded apps are registered for ACTION_SEND with the DEFAULT category and text/plain,
		// so the dialog finds them only by querying with an equal intent.
		final Intent query = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		shadowOf(reader.getPackageManager()).addResolveInfoForIntent(query, shareApp("Mail", "com.example.mail"));
		shadowOf(reader.getPackageManager()).addResolveInfoForIntent(query, shareApp("短信", "com.example.sms"));

		final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
		assertEquals(text, ((TextView) share.findViewById(R.id.message)).getText().toString());
		// button3 passes the message on to ShareDialog and finishes ShareActivity.
		share.findViewById(R.id.button3).performClick();
		assertTrue(share.isFinishing());
		final Intent toDialog = shadowOf(share).getNextStartedActivity();
		assertEquals(ShareDialog.class.getName(), toDialog.getComponent().getClassName());
		assertEquals(text, toDialog.getStringExtra(Intent.EXTRA_TEXT));

		final ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class, toDialog).setup().get();
		assertEquals("分享", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		final ListView list = (ListView) dialog.findViewById(R.id.list);
		// only the apps named in the filter "微博,信息,短信" are offered
		assertEquals(1, list.getAdapter().getCount());
		// Picking the only entry sends ACTION_SEND aimed at that app's package with the same text,
		// and closes the dialog.
		list.performItemClick(null, 0, 0);
		final Intent send = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.example.sms", send.getPackage());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void bugReportShowsTraceAndButtonsEndTheApp() {
		final Reader reader = open();
		// The default handler is saved before TOCActivity is built and restored after the
		// simulated crash, so the handler the activity installs stays out of later tests.
		final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		app().doAction("fun_02_1");
		final Activity toc = Robolectric.buildActivity(TOCActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
		// The handler is called directly on this thread instead of throwing, so the test keeps
		// running and can read the report intent it starts from toc.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Thread.setDefaultUncaughtExceptionHandler(saved);
		final Intent intent = shadowOf(toc).getNextStartedActivity();
		// The trace travels in the reader.stacktrace extra and begins with the exception's message
		// line and its first frame.
		final String trace = intent.getStringExtra("reader.stacktrace");
		assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom\n\tat "));
		final BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
		final String shown = ((TextView) report.findViewById(R.id.report_text)).getText().toString();
		assertTrue(shown, shown.contains("错误信息：") && shown.endsWith(trace));

		// Sending starts a mail intent carrying the trace and finishes both the report screen and
		// the reader.
		report.findViewById(R.id.send_report).performClick();
		final Intent mail = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "crashreport@reader.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(trace, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(report.isFinishing());
		assertTrue(reader.isFinishing());

		// A second report built from the same intent: cancel finishes it and starts nothing.
		final BugReportActivity again = Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
		again.findViewById(R.id.cancel_report).performClick();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void sdCardRemovalEndsReader() {
		final Reader reader = open();
		// Each of the three media actions must, on its own, start showDia.
		for (String action : new String[] { Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_UNMOUNTED }) {
			// Robolectric registers manifest receivers by their actions only, so no file: data here
			reader.sendBroadcast(new Intent(action));
			idle();
			final Intent started = shadowOf(reader).getNextStartedActivity();
			assertEquals(action, showDia.class.getName(), started.getComponent().getClassName());
		}
		// The dialog shows its fixed message, and button3 finishes both the dialog and the reader.
		final showDia dia = Robolectric.buildActivity(showDia.class).setup().get();
		assertEquals("SDCARD不可用，程序将退出！", ((TextView) dia.findViewById(R.id.message)).getText().toString());
		dia.findViewById(R.id.button3).performClick();
		assertTrue(dia.isFinishing());
		assertTrue(reader.isFinishing());
	}

	/** Contacts: one person with a landline and a mobile number; People: one person with a number. */
	public static class FakeContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Answers by path alone: /contacts gives one person with _ID 7, /data/phones gives two
			// numbers only when the first selection argument is 7, and any other path gets the
			// People cursor. args[0] is read without a check, so phone queries must pass selection
			// arguments.
			final String path = uri.getPath();
			if (path.equals("/contacts")) {
				final MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				cursor.addRow(new Object[] { "7", "张三" });
				return cursor;
			}
			if (path.equals("/data/phones")) {
				final MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ("7".equals(args[0])) {
					cursor.addRow(new Object[] { "13800138000" });
					cursor.addRow(new Object[] { "01066668888" });
				}
				return cursor;
			}
			final MatrixCursor cursor = new MatrixCursor(new String[] { Contacts.People.DISPLAY_NAME, Contacts.People.NUMBER });
			cursor.addRow(new Object[] { "李四", "13900139000" });
			return cursor;
		}

		/**
		 * Writes return nothing and change nothing; the pickers only read.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Builds the picker, waits up to 100 rounds of 20 ms for its list adapter to be set, taps the
	 * first row and returns the phonenum extra from the RESULT_OK result.
	 */
	private static String pick(Class<? extends Activity> picker) throws Exception {
		final Activity activity = Robolectric.buildActivity(picker).setup().get();
		// The list is the first child of the first child of the content frame.
		final ListView list = (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < 100 && list.getAdapter() == null; ++i) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
		list.performItemClick(null, 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("phonenum");
	}

	@Test
	public void contactPickReturnsNumber() throws Exception {
		// Registered under both the ContactsContract and the older Contacts authority, since
		// ContactList returns a number from the first and ContactList1 from the People table.
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(FakeContacts.class, Contacts.AUTHORITY);
		// the mobile number is preferred over the landline read after it
		assertEquals("13800138000", pick(ContactList.class));
		assertEquals("13900139000", pick(ContactList1.class));
	}
}
