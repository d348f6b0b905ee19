/*
 * Replaces the process-wide uncaught-exception handler with one singleton that records a crash and
 * shuts the app down. On a non-null throwable it starts a thread that shows a toast, and it writes
 * the app version, Build fields and stack trace to a timestamped file. It then waits three seconds
 * and kills the process. With a null throwable nothing is written, and the previously installed
 * handler, if any, takes over. init must run before a crash so that context, which the toast and
 * the package lookup use, is set.
 */
package com.example.trade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final CrashHandler INSTANCE = new CrashHandler();

	public Context context;
	public Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Shared across calls, so entries from an earlier report stay and are overwritten key by key.
	 */
	public final HashMap deviceInfo = new HashMap();
	public final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");

	/** Becomes the default handler of uncaught exceptions; the previous one is kept. */
	public final void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed keeps defaultHandler from pointing at this handler,
		// which would make the delegation in uncaughtException call itself.
		if (current != this) {
			this.defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/**
	 * Writes the crash report (app version, Build fields, then the stack trace) to
	 * AppState.appDir/yyyy-MM-dd-HH-mm-ss.txt when external storage is mounted; false without a
	 * throwable.
	 */
	public final boolean saveCrashInfo(Throwable throwable) {
		boolean handled = false;
		if (null != throwable) {
			Context appContext = this.context;

			HashMap info = this.deviceInfo;
			PackageManager packageManager = appContext
					.getPackageManager();
			try {
				PackageInfo packageInfo = packageManager
						.getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					String versionName = packageInfo.versionName;
					if (versionName == null)
						versionName = "null";
					String versionCode = "" + packageInfo.versionCode;
					info.put("versionName", versionName);
					info.put("versionCode", versionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("CrashHandler",
						"an error occured when collect package info",
						e);
			}
			Field[] fields = Build.class.getDeclaredFields();
			int i = fields.length;
			// Each static Build field is read with get(null); a field that fails is logged and the
			// loop moves on to the next one.
			for (int j = 0;; j++) {
				if (j >= i)
					break;
				Field field = fields[j];
				try {
					field.setAccessible(true);
					info.put(field.getName(),
							field.get(null).toString());
					Log.d("CrashHandler", field.getName() + " : "
							+ field.get(null));
				} catch (Exception e) {
					Log.e("CrashHandler",
							"an error occured when collect crash info",
							e);
				}
			}

			StringBuffer report = new StringBuffer();
			// HashMap iteration gives the key=value lines in no fixed order.
			for (Object key : info.keySet())
				report.append(key + "=" + info.get(key) + "\n");
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			throwable.printStackTrace(printWriter);
			for (Throwable cause = throwable.getCause(); cause != null; cause = cause
					.getCause())
				cause.printStackTrace(printWriter);
			printWriter.close();
			String trace = stringWriter.toString();
			report.append(trace);
			try {
				String fileName = this.dateFormat.format(new Date()) + ".txt";
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String dirPath = AppConfig.AppState.appDir + "/";
					File dir = new File(dirPath);
					if (!dir.exists())
						dir.mkdirs();
					try (FileOutputStream fos = new FileOutputStream(
							dirPath + fileName)) {
						fos.write(report.toString().getBytes());
					}
				}
			} catch (Exception e) {
				Log.e("CrashHandler", "an error occured while writing file...",
						e);
			}
			// Reported as handled even when the file could not be written, since that failure is
			// only logged.
			handled = true;
		}
		return handled;
	}

	@Override
	public final void uncaughtException(Thread thread,
			Throwable throwable) {
		if (null != throwable) {
			// The toast thread runs alongside the save, and the three-second sleep below leaves it
			// time to appear before the process is killed.
			new UpdateWorker(0, this).start();
		}
		boolean handled = saveCrashInfo(throwable);
		if (!handled) {
			Thread.UncaughtExceptionHandler handler = this.defaultHandler;
			if (handler != null) {
				handler.uncaughtException(thread,
						throwable);
				return;
			}
		}
		try {
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
			Log.e("CrashHandler", "error : ", e);
		}
		Process.killProcess(Process.myPid());
		System.exit(1);
	}
}
