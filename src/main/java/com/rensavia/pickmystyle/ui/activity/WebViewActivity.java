/*
 * Opens the address passed in the intent in a WebView with JavaScript on, shows a progress view
 * until a page finishes loading, and reports the screen to analytics on each resume. The toolbar's
 * up arrow closes it the same way the back button does.
 */
package com.rensavia.pickmystyle.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.utils.GAConstants;

/**
 * Shows a web page inside the app, with the page's address as the title.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Key under which startActivity passes the address to onCreate.
     */
    private static final String EXTRA_URL = "extra_url";

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // This is null if the activity was started without the extra.
        String url = getIntent().getStringExtra(EXTRA_URL);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Empties the default toolbar title so that only the tvTitle text shows the address.
        setTitle("");
        ((TextView) findViewById(R.id.tvTitle)).setText(url);

        // The progress view is hidden once the first page finishes and never shown again for later
        // pages.
        final View pb = findViewById(R.id.pb);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links followed on the page open here too, not in a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pb.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAHelper.trackScreenView(this, GAConstants.SCREEN_WEB_PAGE);
    }

    /**
     * Any menu item, including the home/up arrow, is treated as back, since this screen adds no
     * other items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
