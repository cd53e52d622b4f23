/*
 * Robolectric tests that drive the app's screens end to end against a MockWebServer listening on
 * the port from the server_url resource, so HttpOperation's real requests receive scripted
 * replies. With RxJava's io scheduler swapped for trampoline, network work runs synchronously, and
 * only the main-looper delivery needs idle(). The helpers click WelcomeActivity's go button to
 * obtain MainActivity's intent, then reach the page's WebView shadow and its "android" JavaScript
 * bridge so tests can call bridge methods directly. Responses are enqueued before the action that
 * requests them, because MockWebServer serves them in order.
 */
package com.elraro.mywork;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.CacheWebView.class)
public class AppTest {

    /**
     * Records the includeDiskFiles argument of the last WebView.clearCache call; the field is
     * static so that a clear on any WebView instance is visible to the test, and setUp resets it.
     */
    @Implements(WebView.class)
    public static class CacheWebView extends ShadowWebView {
        static boolean diskCleared;

        @Implementation
        protected void clearCache(boolean includeDiskFiles) {
            diskCleared = includeDiskFiles;
        }
    }

    /**
     * A welcome reply that lets the go button proceed: status true, the page URL and the web key.
     * Gson's lenient reader accepts the single quotes.
     */
    static final String SETTINGS = "{'status':true,'weburl':'http://127.0.0.1/page','webkey':'k1','list':'[]'}";

    final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Makes Schedulers.io() return trampoline, so each HttpOperation callable runs immediately
        // on the calling thread and only the observeOn hop to the main thread waits for idle().
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server.start(InetAddress.getByName("127.0.0.1"), Uri.parse(MyApp.getInstance().getString(R.string.server_url)).getPort());
        CacheWebView.diskCleared = false;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The guide has two pages. On the last one, the go button shows and the dot row hides, with
     * dot 1 already drawn from the selected drawable; going back to page 0 shows the dots again.
     */
    @Test
    public void guideDotsFollowPageAndGoShowsOnLast() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        LinearLayout dots = welcome.findViewById(R.id.dots);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.go).getVisibility());
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(R.drawable.selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, dots.getVisibility());
    }

    /**
     * Scripts a refusal, then HTTP 500, then valid settings. Across four clicks, exactly these
     * three requests must be made, and the final click must open MainActivity carrying webkey k1
     * without making a fourth request.
     */
    @Test
    public void goOpensMainOnceSettingsCameAskingAgainAfterRefusalOrFailure() {
        respond("{'status':false}");
        server.enqueue(new MockResponse().setResponseCode(500));
        respond(SETTINGS);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        View go = welcome.findViewById(R.id.go);
        go.performClick();
        go.performClick();
        idle();
        go.performClick();
        idle();
        go.performClick();
        assertEquals(3, server.getRequestCount());
        assertEquals("k1", shadowOf(welcome).getNextStartedActivity().getStringExtra("webkey"));
    }

    /**
     * Covers the page URL taken from settings, the toast shown when a permission is denied (-1 is
     * PERMISSION_DENIED), back navigation inside the WebView while it can go back, and the exit
     * dialog.
     */
    @Test
    public void pageLoadsWithBridgeAndExitAsks() {
        MainActivity main = launchMain();
        ShadowWebView web = page(main);
        assertEquals("http://127.0.0.1/page", web.getLastLoadedUrl());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals("图片上传等部分功能无法使用！", ShadowToast.getTextOfLatestToast());
        web.setCanGoBack(true);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(1, web.getGoBackInvocations());
        // Negative is clicked first, so the isFinishing check on the second pass proves that
        // cancelling kept the activity open; Positive must then finish it, destroy the WebView and
        // clear the disk cache.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertFalse(main.isFinishing());
            main.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
        }
        assertTrue(main.isFinishing() && web.wasDestroyCalled() && CacheWebView.diskCleared);
    }

    /**
     * The camera's output URI maps through the app's FileProvider to androidtojs/photo.jpg on
     * external storage; upload writes that file itself because no camera app runs.
     */
    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        MainActivity main = launchMain();
        bridge(main).callCamera();
        idle();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("content://com.elraro.mywork.fileprovider/external/androidtojs/photo.jpg",
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        upload(main, camera, null, new File(Environment.getExternalStorageDirectory(), "androidtojs/photo.jpg"));
    }

    @Test
    public void albumImageIsUploaded() throws Exception {
        MainActivity main = launchMain();
        bridge(main).callAlbum();
        idle();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        // Inserts a gallery row into Robolectric's MediaStore and reads back its DATA path, which
        // is where upload writes the image the picked URI refers to.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        Cursor cursor = main.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        upload(main, picker, new Intent().setData(uri), new File(cursor.getString(0)));
    }

    @Test
    public void downloadSavesFileAndToastsPath() {
        AndroidInterface bridge = bridge(launchMain());
        // REPORT is 6 bytes, which gives the length check, and the URL's last segment r.txt names
        // the saved file.
        respond("REPORT");
        bridge.download("http://127.0.0.1:" + server.getPort() + "/r.txt");
        idle();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "r.txt");
        assertEquals("文件保存在：" + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(6, saved.length());
    }

    @Test
    public void goToPlayPlaysAddress() {
        MainActivity main = launchMain();
        bridge(main).goToPlay("http://127.0.0.1/v.mp4");
        // Starts PlayerActivity with the exact intent MainActivity launched, so the address extra
        // passes through unchanged.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals("http://127.0.0.1/v.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void bridgeGivesWebKeyAndClearsCache() {
        // The key comes from SETTINGS, and clearCache must clear with includeDiskFiles set to
        // true.
        AndroidInterface bridge = bridge(launchMain());
        assertEquals("k1", bridge.getWebKey());
        bridge.clearCache();
        assertTrue(CacheWebView.diskCleared);
    }

    private void respond(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private static void idle() {
        // Runs every task posted to the main looper, including RxJava's observeOn deliveries, so
        // that results reach the activities.
        shadowOf(getMainLooper()).idle();
    }

    private Intent startMain() {
        // Queues valid settings so that a single go click produces the intent that launches
        // MainActivity.
        respond(SETTINGS);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        welcome.findViewById(R.id.go).performClick();
        return shadowOf(welcome).getNextStartedActivity();
    }

    private MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class, startMain()).setup().get();
    }

    private static ShadowWebView page(MainActivity main) {
        // Child 1 is used because AgentWeb.useDefaultIndicator inserts its progress bar at index
        // 0, ahead of the WebView, in the parent it was given.
        return shadowOf((WebView) ((ViewGroup) main.findViewById(R.id.root)).getChildAt(1));
    }

    private static AndroidInterface bridge(MainActivity main) {
        // This is the object the app registers under the JavaScript name "android".
        return (AndroidInterface) page(main).getJavascriptInterface("android");
    }

    /** Writes the image, gives RESULT_OK and plays the page's GetUserId and SetActivityImage. */
    private void upload(MainActivity main, Intent request, Intent result, File image) throws Exception {
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), "IMAGE".getBytes());
        // Removes the settings request made by launchMain, so the later takeRequest returns the
        // upload request.
        server.takeRequest();
        respond("{'status':true,'info':'u7.jpg'}");
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        // evaluateJavascript hands back JSON-encoded values, so the quoted "u7" supplies the user
        // id u7.
        page(main).getLastEvaluatedJavascriptCallback().onReceiveValue("\"u7\"");
        idle();
        // The upload reply's info, u7.jpg, must be passed to the page quoted.
        assertEquals("SetActivityImage('u7.jpg')", page(main).getLastEvaluatedJavascript());
        String body = server.takeRequest().getBody().readUtf8();
        // In a multipart body, each part's headers end with a blank line, so the id and the file
        // bytes each sit between CRLFCRLF and the next CRLF.
        assertTrue(body.contains("\r\n\r\nu7\r\n") && body.contains("\r\n\r\nIMAGE\r\n"));
    }
}
