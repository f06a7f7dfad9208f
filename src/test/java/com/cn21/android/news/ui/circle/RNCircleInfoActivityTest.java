/*
 * Follows the circle page into its React Native info page and back through the bridge. The creator
 * opens the circle and taps the header's detail icon, and the intent that tap starts is checked
 * and then used to build the info activity. The circle is then renamed on the server, and the
 * bridge's update event must make the still-open circle page show the new name. A delete event
 * with null data must leave the page open, while one carrying isCreator true must finish it.
 */
package com.cn21.android.news.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子资料页（脚本页面）: 从圈子页头部打开, 带着圈子号; 页面改了圈名后经桥通知, 圈子页重新读出新名字; 圈主解散后圈子页关掉
 * （桥上送来空的资料时什么也不做）。
 */
@RunWith(RobolectricTestRunner.class)
public class RNCircleInfoActivityTest {

    @Test
    public void renamingAndDeletingInTheScriptPageReachTheCirclePage() {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String creator = ServerSeed.newUser("131" + stamp);
        String listId = ServerSeed.call("api/v5/marklist/update.do", "openid", creator, "listName", "读书圈" + stamp,
                "type", "1").get("listId").getAsString();
        // The circle's creator is logged in before the circle page opens.
        UserInfoUtil.saveOpenId(creator);
        UserInfoUtil.saveUserLoginedType(1);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MarkListActivity.class)
                .putExtra("listId", listId).putExtra("listType", 1);
        MarkListActivity circle = Robolectric.buildActivity(MarkListActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) circle.findViewById(R.id.recyclerView_mark_list);
        // The circle's name shows up in the list once the header has loaded.
        ServerSeed.waitUntil("circle", () -> texts(list).contains("读书圈" + stamp));

        circle.findViewById(R.id.detail_imageView_recylerView_header).performClick();
        // getNextStartedActivity only returns the recorded intent, so the info activity is built
        // from it by hand below.
        Intent toInfo = shadowOf(circle).getNextStartedActivity();
        assertEquals(RNCircleInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        assertEquals(listId, toInfo.getStringExtra("listId"));
        RNCircleInfoActivity info = Robolectric.buildActivity(RNCircleInfoActivity.class, toInfo).setup().get();
        // The content view's first child being a React root view shows the activity hosts a script
        // page.
        assertTrue(((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        assertEquals("RNCircleApp", info.getMainComponentName());

        // 脚本页面改名, 然后经桥通知
        ServerSeed.call("api/v5/marklist/update.do", "openid", creator, "listId", listId, "listName", "书友会" + stamp);
        // The bridge module is created on the info activity's context, and its methods are called
        // directly, as the script page would call them.
        CommonModule bridge = new CommonModule(new ReactApplicationContext(info));
        // The update event takes no arguments, so the circle page must fetch the new name from the
        // server, which is why the rename above is made there first.
        bridge.sendUpdateCircleInfoEvent();
        ServerSeed.waitUntil("new name", () -> texts(list).contains("书友会" + stamp));

        bridge.sendDeleteCircleEvent(null); // 没带资料: 圈子页不动
        // Idling the main looper lets any posted handling of the null event run before isFinishing
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(circle.isFinishing());
        JavaOnlyMap deleted = new JavaOnlyMap();
        deleted.putBoolean("isCreator", true);
        // Finishing is asserted with no wait, so this event must take effect during the call
        // itself.
        bridge.sendDeleteCircleEvent(deleted);
        assertTrue(circle.isFinishing());
    }

    /**
     * The same layout-then-collect helper the circle page test uses: lays the list out at 1080 by
     * 8000 so its rows exist, then gathers their texts.
     */
    private static List<String> texts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<String>();
        collect(list, texts);
        return texts;
    }

    /**
     * Appends TextView texts depth-first in child order and skips other leaf views.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
