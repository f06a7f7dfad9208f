/*
 * Shows the drop_bottle layout for three seconds and then closes itself. onCreate reads two launch
 * extras and posts a delayed finishPage call on the shared Handler; onDestroy clears that Handler
 * so the call cannot fire after the screen is gone. When finishPage runs with a positive arrival
 * time, it first brings MainPageActivity back to the front before the base class closes this
 * screen.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.entity.GrainCoinEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.google.gson.JsonObject;

public class DropBottleActivity extends BaseActivity {

    private RelativeLayout layout;
    /**
     * Stays -1 when the launching intent has no "bottleArrivedTime" extra; finishPage only returns
     * to the main page when this is positive.
     */
    private long bottleArrivedTime = -1;
    private int bottleType = -1;
    Handler handler = new Handler();
    private String TAG = "DropBottleActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drop_bottle);
        layout = (RelativeLayout) findViewById(R.id.bottle_arrived_layout);
        bottleArrivedTime = getIntent().getLongExtra("bottleArrivedTime", -1);
        bottleType = getIntent().getIntExtra("bottleType", -1);

        // Auto-closes the screen after 3000 ms; this Runnable is the only thing that calls
        // finishPage here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishPage();
            }
        }, 3000l);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, so the delayed finishPage never
        // runs after destruction and never starts MainPageActivity from a dead activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void finishPage() {
        if (bottleArrivedTime > 0) {
            Intent intent = new Intent(this, MainPageActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing MainPageActivity in the task is reused
            // through onNewIntent and everything above it is cleared, instead of a second copy
            // being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.finishPage();
    }

    private ClientGetChannelListListener f_listener = new ClientGetChannelListListener() {
        @Override
        public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error error) {
            GrainCoinEntity entity = null;
            if (error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS
                    && jsonObj != null) {
                try {
                    entity = JsonUtil.fromJsonString(jsonObj.toString(), GrainCoinEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(entity != null && entity.result == 0){
                try{
                    Intent obtainFlow = new Intent(AppApplication.getAppContext(), FlowAlertDialogActivity.class);
                    obtainFlow.putExtra("coin", entity.coin);
                    obtainFlow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppApplication.getAppContext().startActivity(obtainFlow);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };


}
