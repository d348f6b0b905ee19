/*
 * An activity that shows AppState.url in a WebView, with the layout chosen by AppState.showMode
 * and a back button that finishes it. onCreate applies the theme, enables JavaScript and
 * wide-viewport overview loading, hides the scrollbars and then attaches PageBackKeyListener and
 * UrlLoadingClient. Back handled at activity level ends the activity at once, while keys that
 * reach the WebView go to its key listener. setZoomControlGone places a hidden zoom controller
 * into a WebView by reflection.
 */
package com.example.trade;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;

import com.example.trade.AppGlobals.AppState;

public class web extends AppCompatActivity implements View.OnClickListener
{
    public WebView webView;

    @Override public void onClick (View v)
    {
        int id = v.getId();
        if(id == R.id.select_back)
            finish();
    }

    @Override public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(AppState.showMode ==0)
        {
            setContentView(R.layout.web_b);
        }
        else
            setContentView(R.layout.web_w);

        View scroll = getWindow().getDecorView();//获取用户显示的内容

        AppState.applyTheme(scroll);//更改主题
        View selectBack = findViewById(R.id.select_back);
        selectBack.setOnClickListener(this);

        webView = (WebView)findViewById(R.id.qh_inpay_web);
        WebSettings settings = webView.getSettings();
        // JavaScript and access to content URLs are enabled for the loaded page.
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);   // 适应分辨率
        settings.setLoadWithOverviewMode(true);

        // The NARROW_COLUMNS call below, made after loadUrl, is the last layout algorithm set.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl(AppState.url);

        // 获取WebView的设置对象
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 隐藏掉水平和垂直方向上的ScrollBar
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setOnKeyListener(new PageBackKeyListener(this,1));
        webView.setWebViewClient(new UrlLoadingClient(this,2));

    }

    public void setZoomControlGone(View view) {
        Class classType;
        Field field;
        try {
            classType = WebView.class;
            // This reads WebView's private mZoomButtonsController field by name; if the field is
            // absent, the NoSuchFieldException is only printed and nothing changes.
            field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            // The new controller's zoom controls are set to GONE before the controller is stored
            // in the given view; any failure to store it is only printed.
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back on key down ends the activity immediately, without stepping back through the
        // WebView history; other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
