/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect / com.tencent.open),
 * a sign-in and share service that cannot be had here. Called members only: QQ is never
 * installed, so logins and shares end in onError and API requests fail as unreachable.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ 服务不可用", null));
        }
    }
}
