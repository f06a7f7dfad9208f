package com.cn21.android.news.ui.mine;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.cn21.android.news.base.BaseActivity;

/**
 * Only the PersistableBundle form of onCreate is overridden. Android calls it only for activities
 * whose persistableMode is persistAcrossReboots.
 */
public class MyQRCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
