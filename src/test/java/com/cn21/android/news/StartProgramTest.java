/*
 * Runs the app from its launcher under Robolectric with real native drawing. It follows each
 * activity the current one starts, for up to five hops, tapping through the guide pages when they
 * appear. It then waits until the last page's loading text is gone, prints that page's texts and
 * renders it at 480 x 800 into a PNG. The test asserts that neither the loading nor the failure
 * text remains, and that the push manager reports the user online. HostedApplication prepares the
 * news server and the push binder before AppApplication's own start-up, and leavePush detaches
 * push after every test.
 */
package com.cn21.android.news;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.PushServiceManager;
import com.cn21.android.news.activity.StartActivity;
import com.cn21.android.news.ui.main.GuideActivity;
import com.cn21.push.IPushService;
import com.cn21.push.PushService;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the news-server stand-in, then AppApplication and the launcher, followed
 * page by page as each one opens the next, until a page opens no other. Prints the texts that page shows
 * and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartProgramTest.HostedApplication.class)
public class StartProgramTest {

    /**
     * AppApplication as Android starts it: the stand-in first, and the push service's binder handed to the
     * bind intent of PushServiceManager.registerApp (Robolectric creates no bound service on its own).
     */
    public static class HostedApplication extends AppApplication {
        @Override
        public void onCreate() {
            // The server is started and the binder registered before super.onCreate, so both are
            // in place when AppApplication's own start-up runs.
            NewsServer.ensureStarted();
            // The binder is handed over only for a bind request matching this intent, so both the
            // component and the action must be the ones PushServiceManager binds with.
            Intent bind = new Intent(this, PushService.class).setAction(IPushService.class.getName());
            // The service is built and created once here, and its onBind result is the binder
            // every matching bind receives.
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(this, PushService.class),
                    Robolectric.buildService(PushService.class, bind).create().get().onBind(bind));
            super.onCreate();
        }
    }

    @Test
    public void launcherLeadsToAScreenThatShowsText() throws Exception {
        // Write access to external storage is granted before the launcher is created, so its code
        // finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() drives the launcher through create, start and resume, so it can already have
        // started its next page.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Five hops bound the walk, so pages that keep opening one another cannot loop forever;
        // after the fifth, the last page built is the one inspected.
        for (int page = 0; page < 5; page++) {
            // Idling advances the main looper's clock by five seconds, running delayed posts such
            // as a timed move to the next page.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            if (activity instanceof GuideActivity) { // swipe to the last guide page and tap start, as a user does
                ((ViewPager) activity.findViewById(R.id.guide_animation_viewpager)).setCurrentItem(2);
                activity.findViewById(R.id.guide_start_iv).performClick();
            }
            // getNextStartedActivity consumes the intent, so each pass sees only what the current
            // page started; null ends the walk.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component names no class to build, so it also ends the walk.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("opens " + next.getComponent().getClassName());
            // asSubclass throws ClassCastException if the started class is not an Activity,
            // failing the test there.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed on, so the new page gets the extras its opener put in.
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        long end = System.currentTimeMillis() + 20000; // the page's list answers on the network thread, in real time
        while (true) {
            // The buffer is cleared on every pass, so the check sees only the texts shown now.
            texts.setLength(0);
            collectTexts(root, texts);
            // The loop stops once the loading text is gone or the deadline has passed; in the
            // second case the final assertion reports the texts that remain.
            if (texts.indexOf(activity.getString(R.string.state_loading_views)) < 0 || System.currentTimeMillis() > end) {
                break;
            }
            // The real sleep gives the network thread time to answer, and the idle that follows
            // delivers what it posted to the main looper.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("screen " + activity.getClass().getName() + ":" + texts);
        // The decor view is measured and laid out at exactly 480 x 800 so the draw below has a
        // size to fill.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // The bitmap matches the layout size, and native graphics mode makes the draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot " + png.getAbsolutePath());
        assertNotNull(activity);
        // The failure text is checked as well, so a page that gave up loading also fails the test.
        assertTrue("the pages left their loading and failure states:" + texts,
                texts.indexOf(activity.getString(R.string.state_loading_views)) < 0 && texts.indexOf("网络不顺畅") < 0);
        // The push connection is checked only after the screen, so it must be online by the end of
        // the test.
        ServerSeed.waitUntil("the push connection", () -> PushServiceManager.getInstance().isUserOnline());
    }

    @After
    public void leavePush() {
        // As an @After method this runs even when the test fails.
        PushServiceManager.getInstance().unRegisterApp(); // the app's own detach: later tests find the manager unbound
    }

    /**
     * Walks the view tree depth first and appends each visible non-empty TextView's text on its
     * own indented line. A view that is not VISIBLE is skipped together with its whole subtree.
     * For example, a group holding a shown label "A" and a GONE group containing "B" yields "\n
     * A".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
