/*
 * Plain stand-in for the YiXin share SDK (im.yixin.sdk), not served by any registry. Called
 * members only: YiXin is never installed here, so nothing is sent.
 */
package im.yixin.sdk.api;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity {

    protected abstract IYXAPI getIYXAPI();

    public abstract void onReq(BaseReq req);

    public abstract void onResp(BaseResp resp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIYXAPI();
    }
}
