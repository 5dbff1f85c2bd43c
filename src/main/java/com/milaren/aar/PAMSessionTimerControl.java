package com.milaren.aar;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PAMSessionTimerControl
{
	private static final String LOG_TAG = "PAMSessionTimer";
	/**
	 * 480000 ms is eight minutes.
	 */
	long SessionTimeout = 480000; //milliseconds
	private Timer sessionTimer;

	public PAMSessionTimerControlInterface delegate;

	public void startSessionMonitoring()
	{
		// Posted to the main looper, so the timer start and the start callback run on the main
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				resetSessionTimer(); //start timer
				Log.d(LOG_TAG, "startSessionMonitoring - Started!");
				if(delegate != null){
					delegate.onSessionTimerDidStartMonitoring();
				} else {
					Log.d(LOG_TAG, "PAMSessionTimerControlInterface delegate not set!");
				}
			}
		});
	}
	/**
	 * Each call cancels the previous Timer and schedules a fresh one-shot. Expiry runs on the
	 * Timer's background thread, not the main thread.
	 */
	public void resetSessionTimer()
	{
		//Reset timer
		if (sessionTimer != null) {
			//Stop existing timer if already started
			sessionTimer.cancel();
		}
		//Restart timer
		final Timer timer = new Timer();
		sessionTimer = timer;
		sessionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The one-shot has fired, so its thread ends.
				timer.cancel();
				if(delegate != null){
					delegate.onSessionTimerDidExpire();
				} else {
					Log.d(LOG_TAG, "PAMSessionTimerControlInterface delegate not set!");
				}
			}
		}, SessionTimeout);
	}
	public interface PAMSessionTimerControlInterface{
		void onSessionTimerDidExpire(); //Fires when timer expires
		void onSessionTimerDidStartMonitoring(); //Fires when session monitoring is started
	}
}
