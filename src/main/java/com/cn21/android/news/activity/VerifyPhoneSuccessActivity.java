/*
 * Shows a confirmation screen after a phone number is verified, with the number from the launching
 * intent appended to a fixed message. The toolbar's back and done buttons both close the screen.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

public class VerifyPhoneSuccessActivity extends BaseActivity {
    private ToolBarView toolBar;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_success_layout);


        // If the extra is missing, phone is null and string concatenation prints it as the text
        // "null".
        String phone = getIntent().getStringExtra("phone_num");

        initToolBar();

        phoneText = (TextView) findViewById(R.id.phone_num);
        phoneText.setText(getResources().getString(R.string.verify_phone_success) + " " + phone);



    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.text_verify_phone));
        toolBar.setRightTxt(getResources().getString(R.string.text_done));
        toolBar.setRightTxtColor(getResources().getColor(R.color.theme_action_color3));
        // Back and the right-hand done text both end the activity, and help does nothing.
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBack() {
                finishActivity();
            }

            @Override
            public void onRightClick() {
                finishActivity();
            }

            @Override
            public void onHelp() {

            }
        });

    }

    /**
     * The context is cast to Activity, so callers must pass an Activity or a ClassCastException is
     * thrown. The number is stored under the same "phone_num" key that onCreate reads.
     */
    public static void start(Context context,String phone){
        Intent intent = new Intent(context,VerifyPhoneSuccessActivity.class);
        intent.putExtra("phone_num",phone);
        ActivityUtils.startActivity((Activity) context,intent);
    }
}
