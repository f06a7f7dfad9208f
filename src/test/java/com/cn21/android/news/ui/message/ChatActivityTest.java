/*
 * Runs the private-message screen against the news server with two fresh accounts per test. The
 * friend sends one message before the screen opens, and the signed-in openid is set to the current
 * user. Each test waits until that message is in the list adapter, then sends through the input
 * box and the send button. conversation() asks the server for the stored messages, so the checks
 * compare what the server holds with what the adapter shows. One test also appends an article row,
 * lays the window out at a fixed size and taps the row to open the article.
 */
package com.cn21.android.news.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.adapter.ChatAdapter;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.model.ChatEntity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.DropDownListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信: 打开对话先显示对方发来的私信, 写下的两条发到服务端并出现在对话里; 只有空格的不发送。
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Openids that ServerSeed returns for this test's two users; they are set anew before every
     * test.
     */
    private String me;
    private String friend;

    @Before
    public void twoUsers() {
        // nanoTime modulo 10000 gives a suffix from 0 to 9999, so 4321 makes 13710004321 and
        // 13720004321; a suffix under 1000 gives fewer digits, as 42 makes 137100042.
        long n = System.nanoTime() % 10000;
        me = ServerSeed.newUser("1371000" + n);
        friend = ServerSeed.newUser("1372000" + n);
        // Seeds the incoming message from the friend to me before any activity exists, so the
        // screen finds it when it first loads.
        ServerSeed.call("api/v5/user/message/send.do", "openid", friend, "targetOpenid", me, "msgContent", "在吗");
        // Saved after seeding, so the screen opens as me and the conversation is read from my
        // side.
        UserInfoUtil.saveOpenId(me);
    }

    @Test
    public void conversationShowsTheirMessageAndSendsMine() {
        ChatActivity activity = open();
        ServerSeed.waitUntil("their message", () -> shown(activity).contains("在吗"));

        send(activity, "在的");
        // The server count includes their message, so 2 means the first reply is stored; waiting
        // here also keeps the two sends in order.
        ServerSeed.waitUntil("the first sent", () -> conversation().size() == 2);
        send(activity, "明天见");
        ServerSeed.waitUntil("both sent", () -> conversation().size() == 3);

        assertEquals("[在吗, 在的, 明天见]", conversation().toString());
        // containsAll allows the adapter to hold more items than the server's list.
        assertTrue(shown(activity).toString(), shown(activity).containsAll(conversation()));
    }

    @Test
    public void blankMessageIsNotSent() {
        ChatActivity activity = open();
        ServerSeed.waitUntil("their message", () -> shown(activity).contains("在吗"));

        // A whitespace-only text clears the input, yet the server count stays at 1.
        send(activity, "   ");

        assertEquals(1, conversation().size());
        assertEquals("", ((EditText) activity.findViewById(R.id.chat_input_et)).getText().toString());
        // The "+" menu's camera and album buttons show a picture.
        activity.findViewById(R.id.add_file_btn).performClick();
        assertNotNull(((ImageButton) activity.findViewById(R.id.pick_from_camera_btn)).getDrawable());
        assertNotNull(((ImageButton) activity.findViewById(R.id.pick_from_local_btn)).getDrawable());
    }

    @Test
    public void rowsHaveSizeAndATouchOnAnArticleOpensIt() {
        ChatActivity activity = open();
        ServerSeed.waitUntil("their message", () -> shown(activity).contains("在吗"));
        DropDownListView list = (DropDownListView) activity.findViewById(R.id.chat_list);
        ChatEntity article = new ChatEntity();
        article.style = ChatEntity.TXT_FR;
        article.fromOpenid = friend;
        article.frameText = "一篇好文章";
        article.actions = new String[]{ChatEntity.ACTION_ARTICLE};
        article.extra = new ChatEntity.Extra();
        article.extra.articleId = "a-38";
        ((ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).appendEntity(article);
        send(activity, "在的");
        // laid out before the server's answer is taken: the sent row still shows its sending mark
        View root = activity.getWindow().getDecorView();
        // Measure and layout are run by hand at 480 by 800 so the rows get real heights without a
        // display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Rows 0 to 2 are their message, the appended article and the text just sent.
        for (int i = 0; i < 3; i++) {
            assertTrue("row " + i, row(list, i).getHeight() > 0);
        }
        ImageView sending = (ImageView) row(list, 2).findViewById(R.id.sending_iv);
        assertTrue(sending.isShown() && sending.getDrawable() != null && sending.getWidth() > 0);

        // Row 1 is the article entity carrying ACTION_ARTICLE, so a tap on its content area opens
        // the article detail screen.
        Touch.tapCentre(row(list, 1).findViewById(R.id.content_rly));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static View row(DropDownListView list, int index) {
        // Converts an adapter index to a child index: header views come first and only visible
        // rows are children, so the first visible position is subtracted.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private ChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("nickName", "老友");
        intent.putExtra("fromOpenid", friend);
        intent.putExtra("position", -1);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private void send(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.chat_input_et)).setText(text);
        activity.findViewById(R.id.send_msg_btn).performClick();
    }

    private List<String> shown(ChatActivity activity) {
        // Walks the header-wrapped adapter, so header positions are included in the count; only
        // ChatEntity items add text.
        ListAdapter adapter = ((DropDownListView) activity.findViewById(R.id.chat_list)).getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatEntity) {
                texts.add(((ChatEntity) item).text);
            }
        }
        return texts;
    }

    private List<String> conversation() {
        // Reads the first page of up to 20 messages between me and the friend from the server, so
        // the checks see what was actually stored.
        JsonArray msgs = ServerSeed.call("api/userCenter/getMessageListV3.do", "openid", me, "fromOpenid", friend,
                "pageNum", "1", "pageSize", "20").getAsJsonArray("msgs");
        List<String> texts = new ArrayList<String>();
        for (JsonElement m : msgs) {
            texts.add(m.getAsJsonObject().get("text").getAsString());
        }
        return texts;
    }
}
