/*
 * Answers every bind with a new Valrifen binder built on this service, which serves as the
 * binder's context.
 */
package cn.velvinor.valrifen_apk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The in-app pay service (action com.valrifen.singlebook.service) that com.valrifen.valrifen_lib.Valrifen binds. */
public class ValrifenService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Valrifen(this);
	}
}
