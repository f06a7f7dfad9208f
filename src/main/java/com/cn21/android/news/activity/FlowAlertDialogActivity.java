/*
 * Shows a dialog built by FlowUtils.showLlbDialog, passing the intent's "coin" int (0 if absent),
 * then finishes the activity through the handler three seconds later.
 */
package com.cn21.android.news.activity;

import android.os.Bundle;
import android.os.Handler;

import com.cn21.android.news.business.FlowUtils;

public class FlowAlertDialogActivity extends BaseActivity {

	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    FlowUtils utils = new FlowUtils();

        utils.showLlbDialog(this, 0, mHandler, getIntent().getIntExtra("coin", 0));

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                
               finish();
            }
        }, 3000);

	}

}
