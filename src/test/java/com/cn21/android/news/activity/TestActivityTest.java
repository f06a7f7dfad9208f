/*
 * Drives the developer page in order. It checks the default host radio, then switches hosts: each
 * switch changes ApiConfig.getCurrentUrl at once and shows a toast saying a restart applies it. It
 * then clears logs with no log file present and runs an update check that the local server
 * answers.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.manage.ApiConfig;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 开发者选项: 切换接口地址(测试服务器经设置指到本机, 不是代码里写的固定地址), 检查开发版更新, 清理日志。
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void switchesHostsToThisMachineAndChecksForUpdate() {
        // The server is started before the page because the update check at the end calls it.
        NewsServer.ensureStarted();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.test_api_host_radio_first)).isChecked());

        ((RadioButton) activity.findViewById(R.id.test_api_host_radio_second)).setChecked(true);
        // The URL is passed as the assertion message, so a failing match prints the actual
        // address. The pattern accepts any 127.0.0.x address on port 83.
        assertTrue(ApiConfig.getCurrentUrl(), ApiConfig.getCurrentUrl().matches("http://127\\.0\\.0\\.\\d+:83"));
        ((RadioButton) activity.findViewById(R.id.test_api_host_radio_third)).setChecked(true);
        assertTrue(ApiConfig.getCurrentUrl(), ApiConfig.getCurrentUrl().matches("http://127\\.0\\.0\\.\\d+"));
        assertFalse(ApiConfig.getCurrentUrl().contains("203.0.113"));
        // Only the latest toast is checked, so this confirms the last switch.
        assertEquals("设置成功，重启应用生效", ShadowToast.getTextOfLatestToast());

        // 没有日志文件: 只提示已清理
        activity.findViewById(R.id.tv_test_clear_log).performClick();
        assertEquals("已清理", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_test_update).performClick();
        // The update answer arrives asynchronously, so the test polls the latest toast until the
        // up-to-date message appears.
        ServerSeed.waitUntil("the update answer", () -> "已经是最新的开发版".equals(ShadowToast.getTextOfLatestToast()));
    }
}
