/*
 * Drives the address-entry screen under Robolectric. Each test opens it with an optional preset
 * URL, types into the address field and fires the keyboard's Go action. It then checks the browser
 * intent that was recorded, the toast shown and whether the screen finished.
 */
package com.cn21.android.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ui.main.BrowserActivity;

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
     * Grants storage write permission on the application shadow and puts the URL, which may be
     * null, under the activity's own extra key. It then runs the full create-start-resume
     * lifecycle, so the views exist when a test looks them up.
     */
    private static ArticleAddressEditActivity open(String url) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleAddressEditActivity.class);
        intent.putExtra(ArticleAddressEditActivity.articleUrlKey, url);
        return Robolectric.buildActivity(ArticleAddressEditActivity.class, intent).setup().get();
    }

    @Test
    public void theTypedAddressOpensInTheCommonBrowser() {
        ArticleAddressEditActivity activity = open("http://www.news.example/first.html");
        EditText input = (EditText) activity.findViewById(R.id.article_address_edit_url_et);
        assertEquals("http://www.news.example/first.html", input.getText().toString());

        // Sending IME_ACTION_GO submits the field the way the keyboard's Go key would.
        input.setText("https://www.news.example/second.html");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        // getNextStartedActivity removes and returns the oldest recorded start, which here is the
        // browser launch.
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // An address that names its scheme keeps it.
        assertEquals("https://www.news.example/second.html", browser.getStringExtra("key_browser_url"));
        assertEquals(activity.getString(R.string.common_browser_name), browser.getStringExtra("key_browser_title"));
        // The edit screen finishes itself once it has handed the address on to the browser.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAddressTypedWithACapitalSchemeIsNotGivenASecondOne() {
        // A null preset leaves the field empty for the test to fill.
        ArticleAddressEditActivity activity = open(null);
        EditText input = (EditText) activity.findViewById(R.id.article_address_edit_url_et);
        // The leading space is expected to be trimmed, and the capital "Https" scheme kept exactly
        // as typed rather than gaining another prefix.
        input.setText(" Https://www.news.example/third.html");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("Https://www.news.example/third.html", browser.getStringExtra("key_browser_url"));
    }

    @Test
    public void anEmptyAddressOpensNothingAndTappingTheShadeCloses() {
        ArticleAddressEditActivity activity = open(null);
        EditText input = (EditText) activity.findViewById(R.id.article_address_edit_url_et);
        // Go with nothing typed must start no activity, show the empty-address toast and keep the
        // screen open.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.publish_url_url_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Clicking the shade around the input closes the screen.
        activity.findViewById(R.id.article_address_edit_shadow).performClick();
        assertTrue(activity.isFinishing());
    }
}
