package com.miverel.reader.android.fbreader;

import static com.miverel.reader.android.fbreader.ReaderTest.app;
import static com.miverel.reader.android.fbreader.ReaderTest.idle;
import static com.miverel.reader.android.fbreader.ReaderTest.open;
import static com.miverel.reader.android.fbreader.ReaderTest.start;
import static com.miverel.reader.android.fbreader.ReaderTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import cn.velvinor.valrifen_apk.ValrifenActivity;
import cn.velvinor.valrifen_apk.ValrifenService;
import com.miverel.reader.zlibrary.core.config.ZLConfig;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.singlebook.fee;
import com.miverel.singlebook.tools;
import com.miverel.sunshinereader.logo.SendMessage;
import com.miverel.user.Userinfor;
import com.miverel.util.net.net;
import com.miverel.util.net.net_activity;
import com.miverel.util.net.task;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPayTest {
	private static final String LOCKED = "第五章 新的灯火";

	@Before
	public void setUp() throws Exception {
		ReaderTest.reset();
		// Userinfor keeps the config of the first test's application in a static field.
		Userinfor.config = ZLConfig.Instance();
		StubServer.start();
		// On Wi-Fi neither net nor the billing client sets a WAP proxy: everything goes to the stand-in server.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
			ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// As the system would: binding the pay action reaches this package's pay service.
		final Intent bind = new Intent("com.valrifen.singlebook.service");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName(RuntimeEnvironment.getApplication(), ValrifenService.class),
			Robolectric.buildService(ValrifenService.class, bind).create().get().onBind(bind));
	}

	/** Runs the main looper until the condition holds (the network runs on worker threads). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String item(ListView list, int position) {
		final View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.bookmark_item_text)).getText().toString();
	}

	/** Turns pages up to the locked chapter and opens the pay screen that the reader asks for. */
	private static fee payScreen(Reader reader) throws InterruptedException {
		Intent pay = null;
		for (int i = 0; i < 40 && pay == null; ++i) {
			tap(reader, 0.9f);
			pay = shadowOf(reader).getNextStartedActivity();
		}
		assertEquals(fee.class.getName(), pay.getComponent().getClassName());
		final fee screen = Robolectric.buildActivity(fee.class, pay).setup().get();
		await(() -> text(screen, R.id.TextView01).startsWith("免费章节已读完"));
		return screen;
	}

	/** Taps a payment method and hands the billing screen's answer back to the pay screen. */
	private static Intent pay(fee screen, int list, int position) {
		((ListView) screen.findViewById(list)).performItemClick(null, position, position);
		final Intent billing = shadowOf(screen).getNextStartedActivity();
		assertEquals(ValrifenActivity.class.getName(), billing.getComponent().getClassName());
		final ValrifenActivity answer = Robolectric.buildActivity(ValrifenActivity.class, billing).create().get();
		shadowOf(screen).receiveResult(billing, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		idle();
		return billing;
	}

	@Test
	public void unpaidChapterStaysLocked() throws Exception {
		final Reader reader = open();
		final fee screen = payScreen(reader);
		final ZLTextFixedPosition before = start();
		assertEquals(LOCKED, app().getTocName(app().BookTextView.getEndCursor()));
		assertFalse(LOCKED.equals(app().getTocName(app().BookTextView.getStartCursor())));

		// registered against the server, then the methods it served: no SMS offer while the carrier is unknown
		assertTrue(Userinfor.getUSER(), Userinfor.getUSER().matches("1\\d{4}"));
		final ListView sms = screen.findViewById(R.id.paylist), other = screen.findViewById(R.id.paylistother);
		assertEquals(View.GONE, sms.getVisibility());
		assertTrue(text(screen, R.id.TextViewOP).contains("【未知运营商】"));
		assertEquals(2, other.getAdapter().getCount());
		assertEquals("支付宝", item(other, 0));
		assertEquals("话费充值卡", item(other, 1));
		// the user names the carrier, and the SMS offer comes
		screen.findViewById(R.id.TextViewOP).performClick();
		assertTrue(screen.findViewById(R.id.button_10086).isShown());
		screen.findViewById(R.id.button_10086).performClick();
		await(() -> sms.getVisibility() == View.VISIBLE);
		assertEquals(0, screen.getSharedPreferences("fee_userselect", 0).getInt("isfree", -1));
		assertEquals(1, sms.getAdapter().getCount());
		assertEquals("短信支付 2元", item(sms, 0));
		assertEquals("发送一条短信即可阅读全部章节，信息费2元，由运营商代收。", text(screen, R.id.TextViewHit));
		assertFalse(screen.findViewById(R.id.button_10086).isShown());

		// the billing screen answers unpaid: the chapter stays locked
		final Intent billing = pay(screen, R.id.paylist, 0);
		assertEquals("valrifen-0", billing.getStringExtra("pay_id"));
		assertTrue(billing.getStringExtra("param").contains("\"user_id\":\"" + Userinfor.getUSER() + "\""));
		assertEquals("支付失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(tools.getInstance(reader).isNeedPay(LOCKED));
		tap(reader, 0.9f);
		assertEquals(fee.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, start().compareTo(before));
	}

	@Test
	public void paymentOpensTheChapterForGood() throws Exception {
		final ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class).setup();
		idle();
		final Reader reader = controller.get();
		final fee screen = payScreen(reader);
		final ZLTextFixedPosition before = start();

		ValrifenActivity.answerPaidOnce();
		assertEquals("alipay", pay(screen, R.id.paylistother, 0).getStringExtra("pay_id"));
		assertEquals("支付成功。", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		// the turn goes on into the chapter
		for (int i = 0; i < 10 && !LOCKED.equals(app().getTocName(app().BookTextView.getStartCursor())); ++i) {
			tap(reader, 0.9f);
			assertNull(shadowOf(reader).getNextStartedActivity());
		}
		assertEquals(LOCKED, app().getTocName(app().BookTextView.getStartCursor()));
		assertTrue(start().compareTo(before) > 0);
		final ZLTextFixedPosition inside = start();

		// and it is still open when the reader is created again
		controller.pause().stop().destroy();
		ReaderTest.reset();
		final Reader again = open();
		assertEquals(0, start().compareTo(inside));
		tap(again, 0.9f);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(start().compareTo(inside) > 0);
	}

	@Test
	public void payListIsStoredOnceAndAFailedBindSaysSo() throws Exception {
		final Reader reader = open();
		payScreen(reader);
		// the reader asks for the pay screen again: the same methods come again and are stored once
		tap(reader, 0.9f);
		final Intent again = shadowOf(reader).getNextStartedActivity();
		final fee screen = Robolectric.buildActivity(fee.class, again).setup().get();
		await(() -> text(screen, R.id.TextView01).startsWith("免费章节已读完"));
		final SQLiteDatabase cache = SQLiteDatabase.openDatabase(screen.getDatabasePath("valrifen").getPath(), null, 0);
		final Cursor rows = cache.rawQuery("SELECT COUNT(*), COUNT(DISTINCT key) FROM payment", null);
		assertTrue(rows.moveToFirst());
		assertEquals(rows.getInt(1), rows.getInt(0));
		rows.close();
		cache.close();

		// the pay service cannot be bound: the carrier's methods fail at once instead of loading for ever
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.valrifen.singlebook.service");
		screen.findViewById(R.id.TextViewOP).performClick();
		screen.findViewById(R.id.button_10086).performClick();
		await(() -> text(screen, R.id.TextView01).equals("联网失败,请重试！"));
	}

	@Test
	public void downloadsAndRequestsEndWithTheServersBytes() throws Exception {
		open();
		final byte[] file = StubServer.FILE.getBytes(StandardCharsets.UTF_8);
		final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dengta.txt");
		// a download broken off left its first bytes: the next one resumes after them (and receives that many
		// bytes fewer), or starts anew where the server sends the whole file again
		final int[] received = new int[2];
		for (int i = 0; i < 2; ++i) {
			final String url = i == 0 ? "http://server.example/download" : "http://server.example/download?whole";
			received[i] = -net.downloadbytes;
			target.delete();
			Files.write(new File(target.getPath() + ".temp").toPath(), Arrays.copyOf(file, 12));
			final Intent get = new Intent(RuntimeEnvironment.getApplication(), net_activity.class)
				.putExtra("url", url).putExtra("filepath", target.getPath());
			final net_activity progress = Robolectric.buildActivity(net_activity.class, get).setup().get();
			await(progress::isFinishing);
			assertEquals(1, shadowOf(progress).getResultCode());
			assertArrayEquals(url, file, Files.readAllBytes(target.toPath()));
			received[i] += net.downloadbytes;
		}
		assertEquals(received[1] - 12, received[0]);

		// post data, then the method set to GET: the request goes without a body and its result comes
		final List<Message> results = new ArrayList<Message>();
		final task request = new task(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(Message.obtain(msg));
			}
		}, "http://server.example/download");
		request.setPostData("tag=14".getBytes());
		request.setnettype("GET");
		request.start();
		await(() -> results.size() > 0 && results.get(results.size() - 1).arg1 == 1);
		assertArrayEquals(file, (byte[]) results.get(results.size() - 1).obj);
	}

	@Test
	public void sendMessagePostsAndShowsTheReply() throws Exception {
		final SendMessage dialog = Robolectric.buildActivity(SendMessage.class).setup().get();
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(dialog.getString(R.string.main_send_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dialog).getNextStartedActivity());

		((EditText) dialog.findViewById(R.id.et01)).setText("灯塔的故事很好看");
		dialog.findViewById(R.id.button1).performClick();
		final Intent post = shadowOf(dialog).getNextStartedActivity();
		final net_activity progress = Robolectric.buildActivity(net_activity.class, post).setup().get();
		await(progress::isFinishing);
		assertEquals(1, shadowOf(progress).getResultCode());
		shadowOf(dialog).receiveResult(post, 1, shadowOf(progress).getResultIntent());
		assertEquals("留言已收到：灯塔的故事很好看", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}
}
