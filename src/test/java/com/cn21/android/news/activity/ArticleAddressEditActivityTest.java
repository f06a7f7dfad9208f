/*
 * Opens the address editor with a starting URL in its extra, then fires the keyboard's GO action
 * on the input directly. Afterwards it checks what the activity started, the toast it showed and
 * whether it is finishing.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ArticleAddressEditActivityTest {

    /**
     * The URL goes in under EXTRA_ARTICLE_URL, and setup() runs the activity through resume.
     */
    private static ArticleAddressEditActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleAddressEditActivity.class);
        intent.putExtra(ArticleAddressEditActivity.EXTRA_ARTICLE_URL, url);
        return Robolectric.buildActivity(ArticleAddressEditActivity.class, intent).setup().get();
    }

    @Test
    public void theTypedAddressOpensInTheBrowserWithItsSchemeAdded() {
        ArticleAddressEditActivity activity = open("http://www.news.example/old.html");
        EditText input = (EditText) activity.findViewById(R.id.article_address_edittext);
        // The extra's URL prefills the input as given.
        assertEquals("http://www.news.example/old.html", input.getText().toString());

        input.setText("www.news.example/harbour.html");
        // Calling onEditorAction with IME_ACTION_GO stands in for pressing the keyboard's go key.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://www.news.example/harbour.html", browser.getStringExtra("key_browser_url"));
        assertTrue(activity.isFinishing());
        // The action firing again before the screen is gone opens nothing more.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The first intent was already consumed by getNextStartedActivity, so null here proves no
        // second start.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyAddressOnlyAsksForOne() {
        // An empty extra leaves the input empty, so GO has nothing to open.
        ArticleAddressEditActivity activity = open("");
        EditText input = (EditText) activity.findViewById(R.id.article_address_edittext);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // The toast text must equal the toast_content_empty resource.
        assertEquals(activity.getString(R.string.toast_content_empty), ShadowToast.getTextOfLatestToast());
        // The screen stays open so another address can be typed.
        assertFalse(activity.isFinishing());
    }
}
