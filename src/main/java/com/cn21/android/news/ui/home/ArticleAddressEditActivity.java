/*
 * Full-screen editor for an article address that opens the address in BrowserActivity. start()
 * passes the initial address as an intent extra. onCreate runs initData before initViews, so the
 * extra and the input manager exist before the field is filled and the editor listener can fire.
 * An editor action adds a scheme prefix if needed, hides the keyboard, launches the browser and
 * finishes. A shadow tap or back press closes the screen with no animation.
 */
package com.cn21.android.news.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.ui.main.BrowserActivity;

public class ArticleAddressEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key written by start() and read back in initData().
     */
    public static String articleUrlKey = "article_url";
    private View shadowView;
    private Toolbar toolbar;
    private InputMethodManager inputMethodManager;
    private EditText urlEditText;
    private String initialUrl;
    private String tag = ArticleAddressEditActivity.class.getSimpleName();
    private final String httpPrefix = "http://";
    private final String httpsPrefix = "https://";
    /**
     * 标识防止连续打开多个BrowserActivity
     */
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_address_edit_activity);
        initData();
        initViews();
    }

    public static void start(Context context, String initialUrl) {
        Intent intent = new Intent(context, ArticleAddressEditActivity.class);
        intent.putExtra(articleUrlKey, initialUrl);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and only
        // an Activity can override the pending transition.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.activity_notmove, R.anim.activity_notmove);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.article_address_edit_shadow:
                close();
                break;
        }
    }

    private void close() {
        finish();
        // Zero resources suppress the exit animation, so closing matches the non-moving entry
        // transition.
        overridePendingTransition(0, 0);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.article_address_header);
        toolbar.setBackgroundResource(R.color.common_f9);
        setSupportActionBar(toolbar);
        shadowView = findViewById(R.id.article_address_edit_shadow);
        shadowView.setOnClickListener(this);
        urlEditText = (EditText) findViewById(R.id.article_address_edit_url_et);
        urlEditText.setText(initialUrl);
        ViewCompat.setTransitionName(urlEditText, "TRANSITION_NAME");
        // The cursor goes to the end and then all text is selected, so typing at once replaces the
        // prefilled address.
        Editable editable = urlEditText.getText();
        if (editable != null) {
            urlEditText.setSelection(editable.length());
            urlEditText.selectAll();
        }
        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String url = urlEditText.getText().toString().trim();
                String fullUrl = !url.regionMatches(true, 0, httpPrefix, 0, httpPrefix.length())
                        && !url.regionMatches(true, 0, httpsPrefix, 0, httpsPrefix.length()) ? httpPrefix + url : url;
                if (!TextUtils.isEmpty(url)) {
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                    }
                    // The flag is never cleared, so repeated editor actions before finish()
                    // completes cannot open a second browser.
                    if (!launched) {
                        launched = true;
                        BrowserActivity.start(ArticleAddressEditActivity.this, getString(R.string.common_browser_name), fullUrl);
                        close();
                    }
                } else {
                    showShortToast(getResources().getString(R.string.publish_url_url_empty));
                }
                // Returning true consumes every editor action, including the empty-input case that
                // only shows a toast.
                return true;
            }
        });
    }

    private void initData() {
        initialUrl = getIntent().getStringExtra(articleUrlKey);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }
}
