/*
 * Background thread that does one of two jobs by mode. Mode 0 shows the crash toast for a
 * CrashHandler. Any other mode downloads from an ApkDownloader's url into Update.apk on external
 * storage, reports through its handler and stops when its cancelled flag is set. Afterwards the
 * progress dialog is dismissed, and on a caught download error the main activity is finished and
 * the process exits.
 */
package com.example.trade;

import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class UpdateWorker extends Thread
{
	public int mode;
	public final Object obj;

	public UpdateWorker(ApkDownloader file) {
		this(1, file);
	}

	public UpdateWorker(int mode, Object obj) {
		super();
		
		this.mode = mode;
		this.obj = obj;
	}

	@Override
	public void run() {
		switch(mode)
		{
		case  0:
			// A Toast needs a Looper on this non-UI thread; loop() then blocks, so the thread
			// never reaches break.
			Looper.prepare();
			Toast.makeText(((CrashHandler)obj).context, "网络故障，程序出现异常，即将退出。",
					Toast.LENGTH_LONG).show();
			Looper.loop();
			break;
		default:
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;

			// Also cleared when storage is not mounted, so in that case the dialog is only
			// dismissed and the process does not exit.
			boolean isError = true;
			try {
				// SD卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					URL url = new URL(((ApkDownloader) obj).url);
					// 创建连接
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int fileSize = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Update.apk");
					// 判断文件是否存在
					if (file.exists()) {
						file.delete();
					}
					fos = new FileOutputStream(file);
					int count = 0;
					byte[] buffer = new byte[1024];
					do {
						int numRead = is.read(buffer);
						// the end of the stream reads -1, which is no byte: the bar ends at 100
						count += Math.max(numRead, 0);
						((ApkDownloader) obj).progress = ((int) (((float) count / fileSize) * 100));
						// 更新进度条
						((ApkDownloader) obj).handler.sendEmptyMessage(1);
						// Message 1 is sent for every read and message 2 once at the end; a cancel
						// stops after the current chunk is written, without message 2.
						if (numRead <= 0) {
							((ApkDownloader) obj).handler.sendEmptyMessage(2);
							break;
						}
						// 写入文件
						fos.write(buffer, 0, (numRead));
					} while (!((ApkDownloader) obj).cancelled);
					fos.close();
					is.close();
				}
				isError = false;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			((ApkDownloader) obj).progressDialog.dismiss(); // 结束掉进度条对话框
			if (isError) {
				AppConfig.AppState.stockMain.finish();
				System.exit(0);
			}
			break;
		}
	}
}
