/*
 * Exercises the share sheet in two modes chosen by the share_type extra. Type 44 shows a
 * note-group row with the list name and a move action. Type 33 hides that row and shows the share
 * tips and the Weibo entry. Every helper call builds a new activity with the same list id and list
 * type, varying only the share type, list name and mark id. Clicks are followed by checks on the
 * next started activity, and the main looper is drained after the Weibo and WeChat clicks before
 * their results are read.
 */
package com.cn21.android.news.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.cn21.android.news.utils.ShareImageUtils;
import com.cn21.android.news.ui.mine.RNShareToActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonShareActivityTest {

    private static CommonShareActivity open(int shareType, String listName, String markId) {
        // Granted on the application before each build; every test reaches the activity through
        // this helper, so all of them run with storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommonShareActivity.class);
        start.putExtra("title", "分享");
        start.putExtra("share_type", shareType);
        start.putExtra("listId", "list-7");
        start.putExtra("listType", 1);
        start.putExtra("listName", listName);
        start.putExtra("markId", markId);
        return Robolectric.buildActivity(CommonShareActivity.class, start).setup().get();
    }

    @Test
    public void aNoteShareShowsItsGroupAndMovingItOpensTheGroupPicker() {
        CommonShareActivity notes = open(44, "读书笔记", "mark-3");
        assertEquals("读书笔记", ((TextView) notes.findViewById(R.id.markList_name_textView_share)).getText().toString());
        // Type 44 shows the move row and hides the tips row; the type 33 checks further down
        // expect the reverse.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.move_mark_layout_share).getVisibility());
        assertEquals(View.GONE, notes.findViewById(R.id.share_tips_layout_share).getVisibility());
        notes.findViewById(R.id.move_mark_textView_share).performClick();
        Intent next = shadowOf(notes).getNextStartedActivity();
        // Moving a note that has a non-empty mark id opens the group picker screen.
        assertEquals(RNShareToActivity.class.getName(), next.getComponent().getClassName());

        CommonShareActivity travel = open(44, "旅行", "mark-9");
        assertEquals("旅行", ((TextView) travel.findViewById(R.id.markList_name_textView_share)).getText().toString());
        // Tapping the bottom area finishes the sheet.
        travel.findViewById(R.id.bottom_layout_share).performClick();
        assertTrue(travel.isFinishing());
    }

    @Test
    public void aNoteWithoutMarkCannotMoveAndAPlainShareHidesTheGroupRow() {
        // An empty-string mark id must start nothing on the move click, so emptiness is treated
        // like having no mark.
        CommonShareActivity noMark = open(44, "读书笔记", "");
        noMark.findViewById(R.id.move_mark_textView_share).performClick();
        assertNull(shadowOf(noMark).getNextStartedActivity());

        // A null list name and null mark id are accepted for a plain share.
        CommonShareActivity plain = open(33, null, null);
        assertEquals(View.GONE, plain.findViewById(R.id.move_mark_layout_share).getVisibility());
        assertTrue(plain.findViewById(R.id.share_tips_layout_share).isShown());
        assertTrue(plain.findViewById(R.id.weibo_textView_share).isShown());
    }

    @Test
    public void aPictureShareGoesToTheWeiboScreenAndWeChatMissingIsSaid() {
        CommonShareActivity share = open(33, null, null);
        share.findViewById(R.id.weibo_textView_share).performClick();
        // Drains queued main-thread work so the Weibo screen's intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent weibo = shadowOf(share).getNextStartedActivity();
        assertEquals(SinaWeiBoShareActivity.class.getName(), weibo.getComponent().getClassName());
        WeiBoShareEntity entity = (WeiBoShareEntity) weibo.getSerializableExtra("wei_bo_share_entity");
        // The entity carries the shared screenshot path from ShareImageUtils rather than a web
        // address, and it is flagged as an activity share.
        assertEquals(ShareImageUtils.shareScreenPath, entity.sharePicUrl);
        assertTrue(entity.isShareActivity);

        // There is no WeChat on the device: the page says so and nothing opens.
        share.findViewById(R.id.wechat_textView_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes each intent it returns, so null here means the WeChat
        // click started nothing after the Weibo intent was already taken.
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
