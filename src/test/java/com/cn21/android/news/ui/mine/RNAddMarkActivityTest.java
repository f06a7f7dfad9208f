/*
 * Checks the circle-picking script screen under Robolectric. A publish page is opened first for
 * one circle and shows that circle as its share target. The mark screen is then opened with list
 * id, type, mark id and origin extras, and its launch options must carry the same four values.
 * Choose-mark events sent through a bridge module built on the mark screen must retarget the
 * publish page, which is still open. The module's go-back call must then finish the mark screen.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.reactnative.MyReactActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 选圈子加摘（脚本页面）: 带着 listId/listType/markId/from 打开, 页面都拿到; 页面里点一个圈子, 经 CommonModule 告诉
 * 开着的发布页, 发布页的"分享到"随之换成所选的圈子; 之后经 CommonModule 返回。
 */
@RunWith(RobolectricTestRunner.class)
public class RNAddMarkActivityTest {

    @Test
    public void thePickedCircleReachesTheOpenPublishPage() throws Exception {
        // The last eight digits of the nanosecond clock make the phone number differ per run, so
        // each run registers a fresh user on the seeded server.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("134" + System.nanoTime() % 100000000));
        UserInfoUtil.saveUserLoginedType(1);
        Intent write = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("from", 1)
                .putExtra("listId", "L1").putExtra("listName", "旅行圈").putExtra("listType", "1");
        // setup() drives the activity through create, start and resume, so the share-to label is
        // already filled from the intent extras when it is read.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, write).setup().get();
        TextView shareTo = (TextView) publish.findViewById(R.id.share_to_tv);
        assertEquals("旅行圈", shareTo.getText().toString());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), RNAddMarkActivity.class)
                .putExtra(MyReactActivity.LIST_ID, "L1").putExtra(MyReactActivity.LIST_TYPE, 1)
                .putExtra(MyReactActivity.MARK_ID, "M8").putExtra(MyReactActivity.OPEN_FROM, 2);
        RNAddMarkActivity screen = Robolectric.buildActivity(RNAddMarkActivity.class, open).setup().get();
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        assertEquals("AddMarkApp", screen.getMainComponentName());
        // The launch options are read through the add-circle test's helper, so both screens are
        // checked the same way.
        Bundle options = RNAddCircleActivityTest.launchOptions(screen);
        assertEquals("L1", options.getString(MyReactActivity.LIST_ID));
        assertEquals(1, options.getInt(MyReactActivity.LIST_TYPE));
        assertEquals("M8", options.getString(MyReactActivity.MARK_ID));
        assertEquals(2, options.getInt(MyReactActivity.OPEN_FROM));

        // The module wraps a context built around the mark screen, so goBack below acts on that
        // screen, and that screen is the one that must be finishing.
        CommonModule common = new CommonModule(new ReactApplicationContext(screen));
        common.sendChooseMarkEvent("L2", "读书圈", 1, ""); // 没带摘号: 开着的分享页不移摘
        assertEquals("读书圈", shareTo.getText().toString());
        // A second pick shows that the label follows each new event, not only the first one.
        common.sendChooseMarkEvent("L3", "电影圈", 1, "");
        assertEquals("电影圈", shareTo.getText().toString());

        common.goBack();
        assertTrue(screen.isFinishing());
    }
}
