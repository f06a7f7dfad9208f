/*
 * Tests the personal info screen against the local news server: gender picking, the age editor's
 * result and the portrait upload. pickGender clicks the gender row and taps an item in the latest
 * AlertDialog, and serverSex reads a user's sex back through the login endpoint. Item 1 gives 女,
 * stored locally as "2" and on the server as 2, and item 0 gives 男 and server value 1. Offline, a
 * pick changes neither the text, the stored value nor the server. The portrait test goes from the
 * gallery choice through the crop step to the upload, then checks the toast and the server's
 * iconUrl.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.AccountUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static void pickGender(PersonalInfoActivity activity, int item) {
        activity.findViewById(R.id.gender_container).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog item index is passed as both the list position and the row id.
        items.performItemClick(null, item, item);
    }

    private static int serverSex(String phone) {
        // Logging in again with the same phone returns the server's current user record, whose sex
        // field is read.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "dev" + phone, "phone", phone)
                .getAsJsonObject("user").get("sex").getAsInt();
    }

    @Test
    public void aPickedGenderReachesTheServerAndAnEditedAgeShowsWhenItsEditorReturns() {
        String me = ServerSeed.newUser("13900000861");
        // A second user is created so the test can show that gender picks change only the current
        // user's record.
        ServerSeed.newUser("13900000862");
        AccountUtils.setOpenId(me);
        // Starting from an empty gender, so the first pick is a real change.
        AccountUtils.setGender("");
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView gender = (TextView) activity.findViewById(R.id.gender_text);

        pickGender(activity, 1);
        // The server's answer updates the text asynchronously, so the test waits for 女 before
        // checking the stored and server values.
        ServerSeed.waitUntil("the gender answer", () -> "女".equals(gender.getText().toString()));
        assertEquals("2", AccountUtils.getGender());
        assertEquals(2, serverSex("13900000861"));
        pickGender(activity, 0);
        ServerSeed.waitUntil("the second answer", () -> "男".equals(gender.getText().toString()));
        assertEquals(1, serverSex("13900000861"));
        // The other user's sex stays 0, since only the current openid's record was changed.
        assertEquals(0, serverSex("13900000862"));

        // The age row opens the option editor; what it saved shows when it reports 12353.
        activity.findViewById(R.id.user_age_container).performClick();
        // The age row is opened for a result, so the editor's intent and request code are taken
        // from the started-for-result queue.
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UpdatePersonalInfoActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(12324, editor.requestCode);
        // The age is written to AccountUtils before the result is delivered, and the text must
        // show that stored value; the result intent itself carries no age.
        AccountUtils.setAge("31-40岁");
        shadowOf(activity).receiveResult(editor.intent, 12353, editor.intent);
        assertEquals("31-40岁", ((TextView) activity.findViewById(R.id.user_age_text)).getText().toString());
    }

    @Test
    public void offlineAGenderPickSendsNothingAndKeepsTheOldOne() {
        AccountUtils.setOpenId(ServerSeed.newUser("13900000863"));
        AccountUtils.setGender("1");
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after setup, so the screen first shows the stored gender 1 as 男.
        shadowOf(cm).setActiveNetworkInfo(null);

        pickGender(activity, 1);
        assertEquals("男", ((TextView) activity.findViewById(R.id.gender_text)).getText().toString());
        assertEquals("1", AccountUtils.getGender());
        // Server value 0 shows that the offline pick sent nothing.
        assertEquals(0, serverSex("13900000863"));
    }

    @Test
    public void aCroppedGalleryPictureIsUploadedAndBecomesThePortraitOnTheServer() throws Exception {
        String me = ServerSeed.newUser("13900000864");
        AccountUtils.setOpenId(me);
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

        // The portrait row offers camera or gallery; the gallery pick is then cropped.
        activity.findViewById(R.id.portrait_container).performClick();
        // Item 1 of the portrait dialog is the gallery choice, which must start an ACTION_PICK
        // intent.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(activity.getCacheDir(), "gallery.jpg");
        writePicture(picked);
        // A real JPEG is written into the cache dir and returned as the picked file's Uri, so the
        // crop step has a file to use.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop writes its output to the Uri in EXTRA_OUTPUT, so the test writes a picture
        // there itself and returns a null data intent.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(cropped.getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The upload finishes asynchronously; the success toast is the signal to read the stored
        // portrait url.
        ServerSeed.waitUntil("the portrait answer", () -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = AccountUtils.getPortrait();
        // The uploaded url must sit under the user's own openid folder and match the iconUrl the
        // server now returns.
        assertTrue(url.contains("/upload/" + me + "/"));
        assertEquals(url, ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000864", "phone", "13900000864")
                .getAsJsonObject("user").get("iconUrl").getAsString());
    }

    private static void writePicture(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A 60 by 60 ARGB bitmap is compressed as JPEG at quality 90 so the file holds a valid
        // image; the stream is closed afterwards to flush it.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
