/*
 * Exercises the tag picker screen. The first test creates a topic on the server and preloads the
 * static SearchLabelActivity.selectedTags with one earlier tag. It then searches, taps a result,
 * types a new tag and confirms, and reads the returned list from that same static field. The
 * second test starts with no earlier tags, selects a topic chip, takes it off again, adds five
 * typed tags and checks that re-tapping the topic is refused. The helpers names and rowOf force a
 * layout pass before reading RecyclerView children, and chip scans the topic flow by tag name.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.model.TagEntity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.article.LabelEditContainer;
import com.cn21.android.news.view.article.TagItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选标签: 边输边搜服务端的标签, 点结果加上; 输入新词按完成也成标签; 搜不到是空页; 确定把标签交回 (769)。
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLabelActivityTest {

    @Test
    public void searchedAndTypedTagsAreHandedBackWithTheEarlierOnes() {
        // nanoTime modulo 100000000 gives a stamp of up to 8 digits, used in both the phone number
        // and the topic name, so repeated runs on one server do not collide.
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String openid = ServerSeed.newUser("132" + stamp);
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
        // Creating this topic on the server is what lets the search below find 摄影 plus the stamp.
        ServerSeed.call("api/v5/topic/create.do", "openid", openid, "topicName", "摄影" + stamp);

        TagEntity earlier = new TagEntity();
        earlier.tagName = "旧标签";
        List<TagEntity> chosen = new ArrayList<TagEntity>();
        chosen.add(earlier);
        // selectedTags is static and serves as both the screen's input and its output, so it must
        // be set before the activity is built.
        SearchLabelActivity.selectedTags = chosen;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLabelActivity.class);
        intent.putExtra("url", "http://news.example.com/a/1");
        SearchLabelActivity activity = Robolectric.buildActivity(SearchLabelActivity.class, intent).setup().get();
        LabelEditContainer tags = (LabelEditContainer) activity.findViewById(R.id.label_editcontainer);
        // The test treats the container's last child as the input field and the earlier children
        // as tag views.
        EditText input = (EditText) tags.getChildAt(tags.getChildCount() - 1);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.label_search_result);

        // Searching on a fragment checks that matching is by substring: 影 plus the stamp must find
        // 摄影 plus the stamp, and only it.
        input.setText("影" + stamp);
        ServerSeed.waitUntil("search results", () -> names(results).contains("摄影" + stamp));
        assertEquals(1, names(results).size());
        // Tapping the matching row adds the tag and must clear the input.
        rowOf(results, "摄影" + stamp).performClick();
        assertEquals("", input.getText().toString());

        // 搜不到: 空页
        input.setText("没有这种" + stamp);
        CommonStateView state = (CommonStateView) activity.findViewById(R.id.label_search_stateview);
        ServerSeed.waitUntil("empty page", () -> state.getPageState() == 2);

        input.setText("海边日出");
        // The done action turns the typed word into a tag even though the server has no match for
        // it.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.findViewById(R.id.right_tv).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(769, shadowOf(activity).getResultCode());
        List<String> handedBack = new ArrayList<String>();
        for (TagEntity tag : SearchLabelActivity.selectedTags) {
            handedBack.add(tag.tagName);
        }
        // 话题(黑板报)标签排在最前
        assertEquals("[摄影" + stamp + ", 旧标签, 海边日出]", handedBack.toString());
        // Index 2 is the typed tag in the order asserted above; it must carry the url extra the
        // screen was launched with.
        assertEquals("http://news.example.com/a/1", SearchLabelActivity.selectedTags.get(2).linkUrl);
    }

    /**
     * Collects the names shown in the rows after a forced layout; rows without a label_item_name
     * view are skipped.
     */
    private static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.label_item_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the row whose name matches exactly, and fails the test if no row matches.
     */
    private static View rowOf(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.label_item_name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /**
     * A fixed 1080 by 1920 measure and layout makes the RecyclerView bind its rows, so
     * getChildCount reflects the loaded data before it is read.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aTopicTakenOffTheTagsLetsNoSixthTagIn() {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String openid = ServerSeed.newUser("133" + stamp);
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
        ServerSeed.call("api/v5/topic/create.do", "openid", openid, "topicName", "话题" + stamp);
        SearchLabelActivity.selectedTags = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLabelActivity.class);
        SearchLabelActivity activity = Robolectric.buildActivity(SearchLabelActivity.class, intent).setup().get();
        LabelEditContainer tags = (LabelEditContainer) activity.findViewById(R.id.label_editcontainer);
        EditText input = (EditText) tags.getChildAt(tags.getChildCount() - 1);
        ViewGroup topics = (ViewGroup) activity.findViewById(R.id.mine_tags);
        // The user's topics load asynchronously into mine_tags, so the test waits for the chip to
        // exist.
        ServerSeed.waitUntil("the topic", () -> chip(topics, "话题" + stamp) != null);

        Touch.tapCentre(chip(topics, "话题" + stamp));
        // Two taps on the first tag take the topic back off the tags.
        Touch.tapCentre(tags.getChildAt(0));
        Touch.tapCentre(tags.getChildAt(0));
        // Five typed tags plus the input field make the 6 children checked below.
        for (int i = 0; i < 5; i++) {
            input.setText("标签" + i);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        // Re-selecting the topic now must be refused: the child count stays 6 and the chip's
        // status stays 0.
        Touch.tapCentre(chip(topics, "话题" + stamp));
        assertEquals(6, tags.getChildCount());
        assertEquals(0, ((TagItemView) chip(topics, "话题" + stamp)).getStatus());
    }

    /**
     * Returns the chip whose tag name matches, or null while the topics have not loaded; every
     * child is cast to TagItemView.
     */
    private static View chip(ViewGroup flow, String name) {
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (name.equals(((TagItemView) flow.getChildAt(i)).getTagEntity().tagName)) {
                return flow.getChildAt(i);
            }
        }
        return null;
    }
}
