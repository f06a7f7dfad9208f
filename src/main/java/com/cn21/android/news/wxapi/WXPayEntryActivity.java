/*
 * Handles WeChat SDK payment results for a coin purchase. onCreate and onNewIntent pass the intent
 * to an IWXAPI, which calls back onReq or onResp, and every callback ends in finish(). For a pay
 * response, onResp builds a WritableMap that is sent as the "payKCoinBack" event. On success it
 * also adds kCoinAmount to the stored coin balance, puts revenue minus moneyAmount in the event
 * data, resets both amounts and posts a purchase event.
 */
package com.cn21.android.news.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    /**
     * Created in onCreate and reused by onNewIntent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (getIntent() != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so handleIntent reads this delivery
        // rather than the one from onCreate.
        setIntent(intent);
        if (getIntent() != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                try {
                    WritableMap data = Arguments.createMap();
                    switch (baseResp.errCode) {
                        // Codes other than -2, -1 and 0 add nothing to data and show no toast, but
                        // the event is still sent with an empty map.
                        case -2:
                            // 用户点击了取消
                            data.putInt("isPaySuccess", 0);
                            Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                            break;
                        case -1:
                            // 失败
                            data.putInt("isPaySuccess", 0);
                            Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                            // 成功
                            int purchasedKcoin = kCoinAmount;
                            data.putInt("isPaySuccess", 1);
                            // 用于支付回调时更新本地kcoin数量
                            data.putInt("kcoin", UserInfoUtil.getKcoin() + kCoinAmount);
                            data.putInt("profit", UserInfoUtil.getRevenue() - moneyAmount);
                            UserInfoUtil.saveKcoin(UserInfoUtil.getKcoin() + kCoinAmount);
                            // With both amounts zeroed, a repeated success callback adds nothing
                            // more.
                            kCoinAmount = 0;
                            moneyAmount = 0;

                            Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                            BusProvider.purchaseKcoin(true, purchasedKcoin);
                            break;
                    }

                    ((AppApplication) getApplication()).getEventSender().sendEvent("payKCoinBack", data);
                } catch (Exception e) {
                    // Any exception while building or sending the event is only printed; the
                    // activity still finishes below.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        finish();
    }
}
