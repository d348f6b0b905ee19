/*
 * Worker thread that downloads the text at the configured update address and reports back through
 * the main activity's startHandler. On success the UTF-8 text goes in obj with what set to 2. On a
 * malformed address or an I/O failure, what is 1 and obj is left unset. The URL is read from
 * preferences only once, when the thread object is built, so a later preference change needs a new
 * thread.
 */
package com.example.trade;

import android.os.Handler;
import android.os.Message;

import com.example.trade.AppGlobals.AppState;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载 app.xml，通过 Handler 把内容（what=2）或失败（what=1）发回 StockMain。
 */
public final class UpdateCheckThread extends Thread
{
    public final StockMain mainActivity;
    public final String updateUrl;
    
    public UpdateCheckThread(StockMain activity) {
        this.mainActivity = activity;
        // The pref config_url (prefs "Stock") names the app.xml to load; the fixed address is the default.
        this.updateUrl = AppState.prefs.getString("config_url", "http://203.0.113.10:1000/app.xml");
    }
    
    @Override
    public final void run() {
        Handler handler = this.mainActivity.startHandler;
        // The message is obtained before the try so that the success path and both failure paths
        // send the same object.
        Message msg = handler.obtainMessage();
        try {
            URL url = new URL(this.updateUrl);
            URLConnection conn = url.openConnection();
            // Only the connect step is limited to 10 seconds; no read timeout is set.
            conn.setConnectTimeout(10000);
            InputStream inputStream = conn.getInputStream();
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            try (BufferedInputStream buffInStream = new BufferedInputStream(inputStream)) {
                byte[] buffer = new byte[100000];
                // Reads chunks of up to 100000 bytes until -1 marks the end of the stream. The
                // text is decoded only after all bytes are collected, so a UTF-8 character split
                // across two chunks still decodes correctly.
                int count = buffInStream.read(buffer, 0, 100000);
                while (count != -1) {
                    arrayOutputStream.write(buffer, 0, count);
                    count = buffInStream.read(buffer, 0, 100000);
                }
            }
            String response = new String(arrayOutputStream.toByteArray(), "UTF-8");
            msg.obj = response;
            msg.what = 2;
            handler.sendMessage(msg);
        } catch (MalformedURLException e) {
            msg.what = 1;
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (IOException e) {
            msg.what = 1;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }
}
