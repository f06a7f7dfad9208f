/*
 * Builds the picture viewer with a parcelled picture list and a start position in its intent, then
 * reads the pager and the page label. The label shows the current page counted from one over the
 * total, and it follows page changes. With no list in the intent, no adapter is set and the label
 * stays empty.
 */
package com.cn21.android.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticlePicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class GestureImageActivityTest {

    /**
     * Builds a picture whose display and original URLs are the same, both derived from the name.
     */
    private static ArticlePicEntity picture(String name) {
        ArticlePicEntity p = new ArticlePicEntity();
        p.id = name;
        p.picUrl = "http://news-api.example/upload/" + name + ".jpg";
        p.originalPicUrl = p.picUrl;
        return p;
    }

    @Test
    public void opensAtTheTappedPictureAndCountsThePages() {
        ArrayList<ArticlePicEntity> pictures = new ArrayList<>();
        pictures.add(picture("bridge"));
        pictures.add(picture("river"));
        pictures.add(picture("market"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureImageActivity.class);
        intent.putParcelableArrayListExtra("entity_data", pictures);
        // The position is zero-based: 2 picks "market", the third of three pictures, so the label
        // reads 3/3.
        intent.putExtra("position", 2);
        GestureImageActivity activity = Robolectric.buildActivity(GestureImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.paintings_view_pager);
        TextView page = (TextView) activity.findViewById(R.id.current_page_tv);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", page.getText().toString());

        // Moving the pager to page 0 updates the label to 1/3 with no further step.
        pager.setCurrentItem(0);
        assertEquals("1/3", page.getText().toString());
    }

    @Test
    public void withoutPicturesThePagerStaysEmpty() {
        // An intent with neither the entity_data nor the position extra.
        GestureImageActivity activity = Robolectric.buildActivity(GestureImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GestureImageActivity.class)).setup().get();
        assertNull(((ViewPager) activity.findViewById(R.id.paintings_view_pager)).getAdapter());
        assertEquals("", ((TextView) activity.findViewById(R.id.current_page_tv)).getText().toString());
    }
}
