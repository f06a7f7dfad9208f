/*
 * Shows a URL passed in the "key_browser_url" extra and copies it to the clipboard as a raw URI
 * clip labelled "url" when the button is pressed, followed by a confirming toast. The toolbar's
 * left button closes the screen.
 */
package com.cn21.android.news.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.view.ToolBarView;

public class OutsideNetVisitActivity extends BaseActivity {

    private TextView websiteText;
    private Button visitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside_net_visit);

        initViews();
        initData();
    }

    private void initViews() {
        initToolBar();
        websiteText = (TextView) findViewById(R.id.outside_website_txt);
        visitButton = (Button) findViewById(R.id.out_of_visit_btn);
        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip is built from the text currently shown, so it matches what the user
                // sees; a missing extra leaves it empty.
                cmb.setPrimaryClip(ClipData.newRawUri("url", Uri.parse(websiteText.getText().toString())));
                Toast.makeText(OutsideNetVisitActivity.this, "网址已成功复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        String websiteUrl = intent.getStringExtra("key_browser_url");
        websiteText.setText(websiteUrl);
    }

    private void initToolBar() {
        ToolBarView toolBarView = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBarView);

        // Only the right-hand text is hidden, and the right icon is left as the layout defines it.
        toolBarView.setRightTxtVisibility(View.GONE);

        toolBarView.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onRightTextClick() {

            }
        });
    }
}
