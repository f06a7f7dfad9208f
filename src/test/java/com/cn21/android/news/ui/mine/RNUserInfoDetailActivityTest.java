/*
 * Changes the avatar from the profile script screen through CommonModule.getAvatarFromNative. A
 * chooser appears, the gallery is opened for a result, the picked file goes to a crop activity,
 * and the cropped file is uploaded. A cancelled gallery result must only toast. A finished crop
 * must end with a success toast, a locally saved icon URL under this user's upload path, and the
 * same URL returned by the server at the next sign-in. askAndOpenGallery repeats the chooser step
 * and reads the screen field, so the screen must be built before it is called.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.manage.AvatarPicker;
import com.cn21.android.news.reactnative.CCCRNPackage;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * React Native 资料页换头像: 页面的 JS 调 CommonModule.getAvatarFromNative, 选图、裁剪、上传, 新头像存到服务器与本机。
 */
@RunWith(RobolectricTestRunner.class)
public class RNUserInfoDetailActivityTest {

    /**
     * Assigned by the test before askAndOpenGallery reads it.
     */
    private RNUserInfoDetailActivity screen;

    /** The JS asks for a new avatar, and the user picks "从相册选择" in the chooser. */
    private ShadowActivity.IntentForResult askAndOpenGallery(CommonModule common) {
        common.getAvatarFromNative();
        // Item 1 is the gallery entry; the intent started next must carry REQUEST_GALLERY, which
        // also shows that nothing else was started first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AvatarPicker.REQUEST_GALLERY, gallery.requestCode);
        return gallery;
    }

    @Test
    public void aPickedAndCroppedPictureBecomesTheAvatarAfterACancelledPick() throws Exception {
        String me = ServerSeed.newUser("13900002611");
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
        screen = Robolectric.buildActivity(RNUserInfoDetailActivity.class).setup().get();
        CommonModule common = null;
        // Keeps the last CommonModule in the list; if there is none, common stays null and the
        // first call fails.
        for (NativeModule module : new CCCRNPackage().createNativeModules(new ReactApplicationContext(screen))) {
            if (module instanceof CommonModule) {
                common = (CommonModule) module;
            }
        }

        // Backing out of the gallery sends nothing.
        ShadowActivity.IntentForResult gallery = askAndOpenGallery(common);
        // Cancelled with no data, the only effect must be the "choose a picture" toast. Had a crop
        // been started, the next askAndOpenGallery would find the crop intent and fail its request
        // code check.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals("请选择相片", ShadowToast.getTextOfLatestToast());

        // A small temporary file serves as the picked picture; the test only copies and uploads
        // its bytes and never reads them as an image.
        File photo = File.createTempFile("avatar", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        gallery = askAndOpenGallery(common);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The crop tool writes the square of 450 where it is told.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(450, crop.intent.getIntExtra("outputX", 0));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop tool does not run here, so the test copies the picked file to the output URI
        // the app asked for before reporting RESULT_OK.
        Files.copy(photo.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The upload goes to the server, so the test polls until the latest toast reports success.
        ServerSeed.waitUntil("the avatar changed", () -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));
        String icon = UserInfoUtil.getUserIconUrl();
        assertTrue(icon, icon.contains("/upload/" + me + "/"));
        // Signing in again reads the new avatar back from the server.
        assertEquals(icon, ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900002611",
                "phone", "13900002611").getAsJsonObject("user").get("iconUrl").getAsString());
    }
}
