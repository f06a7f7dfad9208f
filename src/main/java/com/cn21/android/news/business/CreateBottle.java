/*
 * Creates a bottle attached to an article by sending one parameter set to
 * NewsAppClient.createBottle. The holder class creates the single instance on the first
 * getInstance call, and that instance keeps the application context. createBottle reads a saved
 * flag to decide whether the content is text or a media file. It adds the device id, and adds the
 * user id for one account type. CreditsManager then adds its own fields before the task is
 * returned.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.PreferencesUtil;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建瓶子
 */
public class CreateBottle extends SingletonBase {

    private Context m_Context = null;

    protected CreateBottle() {
        super(true);
        m_Context = AppApplication.getAppContext();
    }

    private static class SingletonHolder {
        private static CreateBottle instance = new CreateBottle();
    }

    public static final CreateBottle getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 创建瓶子
     *
     * @param m_listener 网络请求回调接口
     * @param articleId  该瓶子所属的文章id
     * @param cmtContent 瓶子内容：文字瓶子为文字，否则为媒体文件
     */
    public ClientTaskBase createBottle(ClientGetChannelListListener m_listener, String articleId, String cmtContent) {

        Preferences pref = new Preferences(m_Context);
        // The flag defaults to true when it was never written, so the content is sent as text
        // unless a caller saved false beforehand.
        boolean isTextBottle = pref.getBoolean("isTextBottle", true);
        NewsAppClient.Params params = new NewsAppClient.Params();
        params.put("contentId", articleId);
        // The same argument goes under cmtContent or under mediaFile, never both, depending on the
        // saved flag.
        if (isTextBottle) {
            params.put("cmtContent", cmtContent);
        } else {
            params.put("mediaFile", cmtContent);
        }
        params.put("deviceId", PushServiceManager.getInstance().getDeviceId(m_Context));
        params.put("operationId", 1);
        // userId is attached only when the saved account type equals 189; any other type is
        // identified by the device id alone.
        if (PreferencesUtil.getInt("UP_ACCOUNT_TPYE") == 189) {
            params.put("userId", PreferencesUtil.getString("UP_USER_ID"));
        }
        // CreditsManager.addParams writes extra fields for the bottle_common action into this same
        // parameter set.
        CreditsManager.addParams("bottle_common", params);
        params.put("type", 1);
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);
        return NewsAppClient.getInstance().createBottle(ps, m_listener);
    }

}
