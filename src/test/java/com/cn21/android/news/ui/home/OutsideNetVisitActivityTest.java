/*
 * Drives the outside-address screen under Robolectric. Each test builds the activity through a
 * full lifecycle with an intent that may or may not carry the address extra, then reads what the
 * address text view shows. The first test also clicks the visit button and checks the system
 * clipboard, the latest toast, and that the screen stays open afterwards.
 */
package com.cn21.android.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class OutsideNetVisitActivityTest {

    /**
     * When url is null the extra is left off entirely, so the activity sees no key at all rather
     * than a null value; setup() runs create, start and resume before the activity is returned.
     */
    private static OutsideNetVisitActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutsideNetVisitActivity.class);
        if (url != null) {
            intent.putExtra("key_browser_url", url);
        }
        return Robolectric.buildActivity(OutsideNetVisitActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheOutsideAddressAndCopiesIt() {
        OutsideNetVisitActivity activity = open("http://outside.example/page?id=7");
        assertEquals("http://outside.example/page?id=7",
                ((TextView) activity.findViewById(R.id.outside_website_txt)).getText().toString());
        activity.findViewById(R.id.out_of_visit_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip is read back as a URI item, not as text, so this getUri() call only
        // works if the activity stores the address in a URI clip.
        assertEquals("http://outside.example/page?id=7", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals("网址已成功复制到粘贴板", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAnAddressTheTextStaysEmpty() {
        // With no extra the text view must end up holding an empty string, not some text of its
        // own.
        OutsideNetVisitActivity activity = open(null);
        assertEquals("", ((TextView) activity.findViewById(R.id.outside_website_txt)).getText().toString());
    }
}
