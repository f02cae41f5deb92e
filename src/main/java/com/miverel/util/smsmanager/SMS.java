package com.miverel.util.smsmanager;

import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Queues of billing messages by name; each entry ("to", "data", "num") is sent "num" times through SmsManager. */
public class SMS {
	private final HashMap<String, List<Bundle>> myQueues = new HashMap<String, List<Bundle>>();

	public void addsms(String name, Bundle sms) {
		List<Bundle> queue = myQueues.get(name);
		if (queue == null) {
			queue = new ArrayList<Bundle>();
			myQueues.put(name, queue);
		}
		queue.add(sms);
	}

	/** Sends the queue of name after delay ms (at once when below 0), times rounds; the queue is then empty. */
	public void settime(final String name, int delay, final int times) {
		final Runnable send = new Runnable() {
			public void run() {
				final List<Bundle> queue = myQueues.remove(name);
				if (queue == null) {
					return;
				}
				for (int round = 0; round < times; ++round) {
					for (Bundle sms : queue) {
						for (int i = 0; i < sms.getInt("num", 1); ++i) {
							SmsManager.getDefault().sendTextMessage(sms.getString("to"), null, sms.getString("data"), null, null);
						}
					}
				}
			}
		};
		if (delay < 0) {
			send.run();
		} else {
			new Handler().postDelayed(send, delay);
		}
	}
}
