package com.obdato.mobipaycash;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service with no binding. It posts a big-picture notification on an hourly timer.
 */
public class ServiceCode extends Service {

	Timer timer;
	HourTask hourlyTask;
	NotificationManager mNotificationManager;
	String msg = "";
	Bitmap myBitmap = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {

		// onCreate runs once per service instance, so this check only guards against the fields
		// already being set.
		if (timer == null || hourlyTask == null) {
			timer = new Timer();
			hourlyTask = new HourTask();
		}
		// The first run is 10 s after start, then every 3,600,000 ms (1 h). The task runs on the
		// Timer's own thread, not the main thread. A TimerTask can be scheduled only once, so it
		// is scheduled here, once per service, and not on every start.
		timer.schedule(hourlyTask, 10000, 1000 * 60 * 60);
		// The picture for the notification is downloaded in the background before the first run.
		new getImageFromUrl().execute();
	}

	public void showPictureNotification() {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setAutoCancel(true).setSmallIcon(R.drawable.dummy)
				.setTicker("Notification test message");

		NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
		// myBitmap stays null until getImageFromUrl has decoded an image.
		bigPicStyle.bigPicture(myBitmap);
		bigPicStyle.setBigContentTitle("Head field");
		bigPicStyle.setSummaryText("sub-head field");

		mBuilder.setStyle(bigPicStyle);

		Intent resultIntent = new Intent(this, HomeActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(HomeActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for both notifications
		// and refreshes its extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is shared with showWorldCupNotification. Each post replaces the previous one,
		// and onDestroy cancels id 0.
		mNotificationManager.notify(0, mBuilder.build());

	}

	public void showWorldCupNotification() {

		Bitmap icon1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.ind_aus1);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setAutoCancel(true).setSmallIcon(R.drawable.dummy)
				.setTicker("Topup Point" + msg);

		NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
		bigPicStyle.bigPicture(icon1);
		bigPicStyle.setBigContentTitle("World Cup 2015 Semi Final");
		bigPicStyle.setSummaryText("Last 1 days to go");

		mBuilder.setStyle(bigPicStyle);

		Intent resultIntent = new Intent(this, HomeActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(HomeActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, mBuilder.build());

	}

	@Override
	public void onDestroy() {
		timer.cancel();
		if (mNotificationManager != null) {
			mNotificationManager.cancel(0);
		}

	}

	/**
	 * Runs the download on a background thread and writes the result into myBitmap. On IOException
	 * the field keeps its previous value. decodeStream yields null for data it cannot decode.
	 */
	private class getImageFromUrl extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... disPlayMsg) {
			try {
				URL url = new URL(
						"http://topuppoint.example/staging/img/wc_images/small/india.png");

				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();

				myBitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
			} catch (IOException e) {
			}

			return "";
		}

	}

	class HourTask extends TimerTask {

		@Override
		public void run() {

			showPictureNotification();

		}

	}
}
