package com.samsung.android.sdk.gesture;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Samsung's hand gesture sensor, a device part: a started SgestureHand hands each
 * angle that the device reports (see report) to its listener on its looper.
 */
public class SgestureHand {
	private static final List<SgestureHand> started = new ArrayList<SgestureHand>();

	private final Handler handler;
	private ChangeListener listener;

	public interface ChangeListener {
		void onChanged(Info info);
	}

	public static class Info {
		private final int angle;

		Info(int angle) {
			this.angle = angle;
		}

		public int getAngle() {
			return angle;
		}
	}

	public SgestureHand(Looper looper, Sgesture gesture) {
		handler = new Handler(looper);
	}

	public void start(int type, ChangeListener listener) {
		this.listener = listener;
		synchronized (started) {
			if (!started.contains(this)) started.add(this);
		}
	}

	public void stop() {
		synchronized (started) {
			started.remove(this);
		}
	}

	/** The device side: a hand passed over the sensor at this angle. */
	public static void report(int angle) {
		final Info info = new Info(angle);
		synchronized (started) {
			for (final SgestureHand hand : started) {
				hand.handler.post(new Runnable() {
					public void run() {
						hand.listener.onChanged(info);
					}
				});
			}
		}
	}
}
