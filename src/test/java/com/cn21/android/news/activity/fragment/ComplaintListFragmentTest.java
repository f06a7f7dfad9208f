/*
 * Creates users and complaints on the server through ServerSeed, then hosts ComplaintListFragment
 * alone in a bare BaseActivity and reads its list. The first test shows the fragment with no
 * active network and expects the failure view. It then restores the saved network, shows the
 * fragment again and expects two rows, newest first, each rendered as title, demand and
 * complainant. The second test builds one row from the adapter, binds that same view to another
 * complaint, and checks that the name field is cleared instead of keeping the first complainant's
 * name. Only the Volley singleton is reset, and only before each test.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.net.volley.VolleyTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * 投诉列表: 没网又没缓存时显示加载失败; 有网时列出投诉平台的投诉, 新的在前, 带诉求与投诉人。
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintListFragmentTest {

    @Before
    public void freshVolley() {
        // Volley 队列是单例: 别的测试里没送达的同一请求会让这里的请求一直等它
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    @Test
    public void listsTheComplaintsNewestFirst() {
        // The uid for the complaint calls is the login response's user.openid without its first
        // character. The nickname 消费者 is what the rows later show as the complainant.
        String uid = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000861", "phone", "13900000861",
                "nickName", "消费者").getAsJsonObject("user").get("openid").getAsString().substring(1);
        ServerSeed.call("Api/sendComplanint", "uid", uid, "title", "话费多扣", "topic", "多扣十元", "require", "退款",
                "contactperson", "甲", "contactway", "1");
        ServerSeed.call("Api/sendComplanint", "uid", uid, "title", "宽带断网", "topic", "断了一周", "require", "修好",
                "contactperson", "甲", "contactway", "1");

        // The current network info is kept before being cleared, so the same object can be put
        // back for the online part.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ComplaintListFragment offline = show();
        // With no network and nothing cached, the fragment must show loadingFail. The wait allows
        // this to happen after an asynchronous cache read.
        ServerSeed.waitUntil("the cache read", () -> offline.getView().findViewById(R.id.loadingFail).getVisibility() == View.VISIBLE);

        shadowOf(cm).setActiveNetworkInfo(online);
        // A new activity and fragment are used online, so the first fragment's failed state does
        // not carry over.
        ComplaintListFragment fragment = show();
        ListView list = (ListView) fragment.getView().findViewById(R.id.mainListView);
        ServerSeed.waitUntil("the complaints", () -> rows(list).size() == 2);
        // 宽带断网 was sent after 话费多扣, so it is listed first. Each row joins title, shuqiu and
        // username with '/'.
        assertEquals("[宽带断网/修好/消费者, 话费多扣/退款/消费者]", rows(list).toString());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.loadingFail).getVisibility());
    }

    @Test
    public void aRecycledRowShowsNoOtherComplainantsName() {
        // Two users are created: one with a multi-character nickname, and one whose nickname 岚 is
        // a single character.
        String named = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000863", "phone", "13900000863",
                "nickName", "投诉人").getAsJsonObject("user").get("openid").getAsString().substring(1);
        String oneLetter = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000864", "phone", "13900000864",
                "nickName", "岚").getAsJsonObject("user").get("openid").getAsString().substring(1);
        ServerSeed.call("Api/sendComplanint", "uid", named, "title", "信号太差", "topic", "地下室没信号", "require", "修好",
                "contactperson", "乙", "contactway", "1");
        ServerSeed.call("Api/sendComplanint", "uid", oneLetter, "title", "账单有误", "topic", "多了一项", "require", "核对",
                "contactperson", "丙", "contactway", "1");

        ListView list = (ListView) show().getView().findViewById(R.id.mainListView);
        // The poll waits for the single-character user's row, so both complaints are present
        // before their positions are looked up.
        ServerSeed.waitUntil("the complaints", () -> rows(list).contains("账单有误/核对/岚"));
        // With no view to reuse, getView inflates a fresh row, and that row shows the full name.
        View row = list.getAdapter().getView(position(list, "信号太差"), null, list);
        TextView name = (TextView) row.findViewById(R.id.news_source_name);
        assertEquals("投诉人", name.getText().toString());
        // The same row scrolled onto a complaint whose name is too short to show.
        list.getAdapter().getView(position(list, "账单有误"), row, list);
        // Passing the earlier row as convertView lets the adapter reuse it, so the name must be
        // reset to "" instead of still showing 投诉人.
        assertEquals("", name.getText().toString());
    }

    /**
     * Each call builds a new host activity and adds the fragment to its content view. It runs
     * pending transactions at once and drains the main looper, so the fragment's view and any
     * posted work exist before the caller reads them.
     */
    private static ComplaintListFragment show() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ComplaintListFragment fragment = new ComplaintListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Returns the adapter index of the first complaint with this title, and fails the test if
     * there is none.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ComplanintsEntity && title.equals(((ComplanintsEntity) item).title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns an empty list while the adapter is still null, so waitUntil can poll before the list
     * is filled.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ComplanintsEntity) {
                ComplanintsEntity e = (ComplanintsEntity) adapter.getItem(i);
                rows.add(e.title + "/" + e.shuqiu + "/" + e.username);
            }
        }
        return rows;
    }
}
