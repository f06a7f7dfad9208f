/*
 * Tests the board create/edit screen. The edit test logs in a fresh user and creates a board
 * through the API. It then hands the screen a matching BlackBoardEntity under KEY_RESULT_DATA and
 * checks that an empty name is refused with a toast while the screen stays open. A valid edit must
 * make the screen finish with result 1, return the edited entity, and show the new name and intro
 * in the server's detail answer. The logo test opens the screen with no extras and checks that
 * tapping the logo offers a chooser whose second item starts an ACTION_PICK.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.Touch;
import com.cn21.android.news.model.BlackBoardDetailEntityRes;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.model.CreateBlackBoardRes;
import com.cn21.android.news.model.UserLoginResultEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.UserInfoUtil;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 改黑板报: 名称不能为空; 改好后服务端存下新的名称和简介, 页面把改后的黑板报交回(结果 1)。
 */
@RunWith(RobolectricTestRunner.class)
public class BlackBoardCreateActivityTest {

    @Test
    public void editedNameAndIntroReachTheServer() throws Exception {
        // The server has to be running before the first API call below.
        NewsServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        ApiService api = ApiClient.createService(ApiService.class);
        Map<String, String> login = new HashMap<String, String>();
        login.put("deviceId", "board-edit-test-" + System.nanoTime());
        UserLoginResultEntity user = api.login(RequestParamUtils.buildParams(context, login)).execute().body();
        UserInfoUtil.saveOpenId(user.user.openid);
        UserInfoUtil.saveUserLoginedType(1);

        // A suffix of up to five digits from nanoTime keeps names apart between runs, e.g.
        // "旧名12345".
        String stamp = String.valueOf(System.nanoTime() % 100000);
        Map<String, String> create = new HashMap<String, String>();
        create.put("openid", user.user.openid);
        create.put("topicName", "旧名" + stamp);
        create.put("introduce", "旧简介");
        create.put("logoUrl", "http://news.example/logo.png");
        CreateBlackBoardRes created = api.createBlackBoard(RequestParamUtils.buildParams(context, create)).execute().body();

        // Mirrors the board just created, so the screen prefills it; tpid is what ties the edit to
        // that board on the server.
        BlackBoardEntity entity = new BlackBoardEntity();
        entity.tpid = created.tpid;
        entity.topicName = "旧名" + stamp;
        entity.introduce = "旧简介";
        entity.logoUrl = "http://news.example/logo.png";
        Intent intent = new Intent(context, BlackBoardCreateActivity.class);
        intent.putExtra("KEY_RESULT_DATA", entity);
        BlackBoardCreateActivity activity = Robolectric.buildActivity(BlackBoardCreateActivity.class, intent).setup().get();
        EditText nameEdit = (EditText) activity.findViewById(R.id.topic_name);
        assertEquals("旧名" + stamp, nameEdit.getText().toString());

        nameEdit.setText("");
        activity.findViewById(R.id.right_tv).performClick();
        // Asserted right after the click with no looper idling, so the empty-name refusal is
        // expected to happen synchronously, before any request.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        nameEdit.setText("新名" + stamp);
        ((EditText) activity.findViewById(R.id.introduce)).setText("每月聚一次");
        activity.findViewById(R.id.right_tv).performClick();
        // Polls up to 100 times, 50 ms apart, idling the main looper so the save request's
        // callback can run and close the screen.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        // The edited entity comes back under the same extra key it was passed in with.
        BlackBoardEntity returned = (BlackBoardEntity) shadowOf(activity).getResultIntent().getSerializableExtra("KEY_RESULT_DATA");
        assertEquals("新名" + stamp, returned.topicName);

        Map<String, String> detail = new HashMap<String, String>();
        detail.put("tpid", created.tpid);
        // Re-reads the board from the server, so the test checks that the change was stored and
        // not only echoed in the result intent.
        BlackBoardDetailEntityRes res = api.getBlackBoardDetail(RequestParamUtils.buildParams(context, detail)).execute().body();
        assertEquals("新名" + stamp, res.topic.topicName);
        assertEquals("每月聚一次", res.topic.introduce);
    }

    @Test
    public void theLogoShowsAPictureAndATouchOffersCameraOrAlbum() {
        // BlackBoardCreateActivity.start opens it with no extras, for a new board
        BlackBoardCreateActivity activity = Robolectric.buildActivity(BlackBoardCreateActivity.class).setup().get();
        ImageView logo = (ImageView) activity.findViewById(R.id.logoImage);
        assertNotNull(logo.getDrawable());

        // Taps the middle of the logo view; the chooser dialog that follows is taken as the latest
        // AlertDialog.
        Touch.tapCentre(logo);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is expected to be the album entry, and clicking it must start an activity with
        // ACTION_PICK.
        assertEquals("从相册选择", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
