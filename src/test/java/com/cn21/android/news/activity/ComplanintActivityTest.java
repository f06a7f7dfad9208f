/*
 * Walks one complaint from form to server. It signs in through the seeded server, stores the token
 * and user id after the first-start wipe, and seeds an older complaint. It then fills
 * ComplanintActivity, checks that a missing title blocks progress, attaches a photo through the
 * ACTION_PHOTO_SELECTED broadcast and polls until the finished upload lets the form start
 * CompContactActivity. On the contact page a missing name blocks sending; once it is filled the
 * complaint is sent, a success toast shows and the main page starts. The server list is read back
 * to check that the new complaint comes first with the form's fields and the uploaded picture URL.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.DefaultShared;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 投诉: 表单缺标题不往下走; 配图先传到投诉平台; 填好后到联系方式页, 缺联系人不发; 发出的投诉(带图)存到投诉平台, 列在投诉列表最前。
 */
@RunWith(RobolectricTestRunner.class)
public class ComplanintActivityTest {

    @Test
    public void complaintGoesThroughTheContactPageToTheServer() {
        JsonObject user = ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000831", "phone", "13900000831",
                "nickName", "投诉人").getAsJsonObject("user");
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        DefaultShared.putString("UP_ACCESSTOKEN", user.get("kjToken").getAsString());
        // The stored user id is the openid with its first character dropped.
        DefaultShared.putString("UP_USER_ID", user.get("openid").getAsString().substring(1));
        // An earlier complaint seeded with uid "0" gives the list two entries, so the newest-first
        // order can be checked.
        ServerSeed.call("Api/sendComplanint", "uid", "0", "title", "更早的投诉", "topic", "内容", "contactperson", "甲",
                "contactway", "13900000000");

        ComplanintActivity form = Robolectric.buildActivity(ComplanintActivity.class).setup().get();
        // the share toggles show their site's picture
        for (int site : new int[]{R.id.share_sina, R.id.share_tqq, R.id.share_qzone}) {
            assertNotNull(((ImageView) form.findViewById(site)).getDrawable());
        }
        ((EditText) form.findViewById(R.id.complanint_target)).setText("某商家");
        ((EditText) form.findViewById(R.id.complanint_content)).setText("买到的东西坏了");
        ((EditText) form.findViewById(R.id.complanint_require)).setText("退货");
        // Target, content and request are filled but the title is empty, so nothing may start.
        form.findViewById(R.id.sub_ok_btn).performClick();
        assertEquals("投诉标题不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.complanint_title)).setText("商品质量问题");
        // This category choice is the one that appears as catId 4 in the bundle and cid "4" on the
        // server.
        form.findViewById(R.id.classify_3).performClick();
        // 选好的照片: 先显示, 再传到投诉平台; 传完之前点发送只提示等待
        form.sendBroadcast(new Intent(SelectPicPopupWindow.ACTION_PHOTO_SELECTED).putExtra("photoFileName", photo()));
        // Idling delivers the photo broadcast to the form.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda hand the started intent out, since captured locals
        // must stay effectively final.
        Intent[] started = new Intent[1];
        // Every poll clicks send; the loop ends on the first click that starts an activity.
        ServerSeed.waitUntil("the upload", () -> {
            form.findViewById(R.id.sub_ok_btn).performClick();
            return (started[0] = shadowOf(form).getNextStartedActivity()) != null;
        });
        assertEquals(View.VISIBLE, form.findViewById(R.id.comp_img_layout).getVisibility());
        Intent next = started[0];
        assertEquals(CompContactActivity.class.getName(), next.getComponent().getClassName());
        Bundle bundle = next.getBundleExtra("compBundle");
        assertEquals(4, bundle.getInt("catId"));
        assertEquals("商品质量问题", bundle.getString("title"));
        // The picture URL must point into the complaint platform's upload path.
        assertTrue(bundle.getString("picUrl"), bundle.getString("picUrl").contains("/upload/ts/"));

        // Built from the very intent the form started, so the compBundle extras travel along.
        CompContactActivity contact = Robolectric.buildActivity(CompContactActivity.class, next).setup().get();
        ((EditText) contact.findViewById(R.id.contact_way)).setText("13900000831");
        contact.findViewById(R.id.sub_ok_btn).performClick();
        // The contact way is filled and only the name is missing.
        assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) contact.findViewById(R.id.contact_name)).setText("张先生");
        contact.findViewById(R.id.sub_ok_btn).performClick();
        ServerSeed.waitUntil("the answer", () -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainPageActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());

        // The first 20 complaints from offset 0.
        JsonArray list = ServerSeed.call("Api/complanints", "limit", "20", "start", "0").getAsJsonArray("list");
        // Two entries: the seeded one plus the one just sent.
        assertEquals(2, list.size());
        JsonObject mine = list.get(0).getAsJsonObject();
        assertEquals("商品质量问题", mine.get("title").getAsString());
        assertEquals("退货", mine.get("shuqiu").getAsString());
        assertEquals("4", mine.get("cid").getAsString());
        // The user name is the nickName given at login.
        assertEquals("投诉人", mine.get("username").getAsString());
        // The same URL the form put into the bundle is stored as the complaint's picture.
        assertEquals(bundle.getString("picUrl"), mine.get("picture").getAsString());
    }

    /** 一张小照片, 存成 JPEG 文件 */
    private static String photo() {
        try {
            // The same cache file is overwritten on every call; the bitmap is a 40×30 red image
            // written as JPEG at quality 90.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "complaint.jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Checked I/O errors are rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
