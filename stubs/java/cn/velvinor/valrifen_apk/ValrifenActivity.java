// Stand-in for the billing screen that the pay library starts (extras param, pay_id or pay_data):
// no payment is made here; it answers unpaid (RESULT_CANCELED) unless a test has called answerPaidOnce().
package cn.velvinor.valrifen_apk;

import android.app.Activity;
import android.os.Bundle;

public class ValrifenActivity extends Activity {
	private static boolean ourPaid;

	/** For tests only: the next billing screen answers paid (RESULT_OK), later ones unpaid again. */
	public static void answerPaidOnce() {
		ourPaid = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(ourPaid ? RESULT_OK : RESULT_CANCELED);
		ourPaid = false;
		finish();
	}
}
