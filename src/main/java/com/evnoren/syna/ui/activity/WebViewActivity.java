package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnoren.syna.R;

import ads.DeviceUtils;
import base.BaseSettingsActivity;
import util.ToastHelper;

/**
 * Shows a page bundled in the app's assets ("page" extra, help.html by default); the menu opens it
 * in another app.
 */
public class WebViewActivity extends BaseSettingsActivity {
    public static final String EXTRA_PAGE = "page";
    public WebView webView;
    public String pageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        setTitle(R.string.help);
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        pageUrl = "file:///android_asset/" + (page != null ? page : "help.html");
        webView = findViewById(R.id.webview);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.webview_open, Menu.NONE, "Open in browser");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.webview_open) {
            try {
                DeviceUtils.openAssetHtml(this, pageUrl);
            } catch (Exception e) {
                ToastHelper.show(this, getString(R.string.device_unsupported));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
