/*
 * Builds a small real JPEG and MP4 library in FileManageSys's snapshot and record folders before
 * each test, then drives the browser and the viewer through their views and checks the results on
 * screen, in intents and on disk. Every file gets a staggered modification time, so the expected
 * order in each list follows from the ages alone. The shared state is the folder contents and the
 * path fields set in files(). After every click, tap or dialog button the helpers idle the main
 * looper, so posted work is done before the next assert.
 */
package com.lorviro;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorviro.myview.HackyViewPager;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file browser (MyScanActivity) and the photo viewer (ImagePagerActivity) over real files in FileManageSys's
 * folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class FilesTest {
    /**
     * Absolute paths: v0 is REC2.mp4 (5 s old), v1 REC1.mp4 (10 s); p0 is c.jpg (10 s), p1 b.jpg
     * (20 s), p2 a.jpg (30 s).
     */
    String v0, v1, p0, p1, p2; // newest first

    /** A small real JPEG or MP4, modified at age seconds ago. */
    static String media(String folder, String name, int age) throws Exception {
        File f = new File(folder, name);
        // Needed because the empty-list test deletes the record folder itself, and the next test's
        // setup must still write into it.
        f.getParentFile().mkdirs();
        if (name.endsWith(".mp4")) {
            // One 64x64 RGB frame at 25 fps; finish() writes the container so the file is a
            // playable MP4.
            SequenceEncoder e = SequenceEncoder.createSequenceEncoder(f, 25);
            e.encodeNativeFrame(Picture.create(64, 64, ColorSpace.RGB));
            e.finish();
        } else {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // A blank 64x48 bitmap compressed at quality 80 gives a decodable JPEG for the
                // grid tiles and the viewer.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        // Floors the current time to a whole second before subtracting, so every stamp is a whole
        // second; age 10 gives 10 000 ms before that floored instant.
        f.setLastModified(System.currentTimeMillis() / 1000 * 1000 - age * 1000L);
        return f.getAbsolutePath();
    }

    static void clearFolders() {
        for (String dir : new String[]{FileManageSys.snapshot_path, FileManageSys.record_path}) {
            File[] files = new File(dir).listFiles();
            // listFiles returns null when the folder is missing, which the null test turns into a
            // no-op.
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void files() throws Exception {
        // A fresh Glide: a load that an earlier test left under way has lost its reply with that
        // test's main looper, and a same tile's load would wait on it.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        clearFolders();
        // Each recording gets a same-named JPEG beside it, the thumbnail that the delete test
        // expects to vanish with its video.
        media(FileManageSys.record_path, "REC1.jpg", 10);
        v1 = media(FileManageSys.record_path, "REC1.mp4", 10);
        media(FileManageSys.record_path, "REC2.jpg", 5);
        v0 = media(FileManageSys.record_path, "REC2.mp4", 5);
        // Snapshots are written as a, c, b, so neither name order nor creation order matches the
        // expected newest-first list.
        p2 = media(FileManageSys.snapshot_path, "a.jpg", 30);
        p0 = media(FileManageSys.snapshot_path, "c.jpg", 10);
        p1 = media(FileManageSys.snapshot_path, "b.jpg", 20);
    }

    MyScanActivity scan() {
        // setup() runs create, start and resume; the idle lets the work they post fill the grid.
        MyScanActivity a = Robolectric.buildActivity(MyScanActivity.class).setup().get();
        idle();
        return a;
    }

    static void tap(MyScanActivity a, int position) {
        GridView grid = a.findViewById(R.id.scan_gridview_video);
        // getChildAt takes an index among the visible children only, so the adapter position is
        // shifted by the first visible one.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
        idle();
    }

    static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Returned as Object so assertEquals compares it to Arrays.asList through List equality.
     */
    static Object items(MyScanActivity a) {
        GridView grid = a.findViewById(R.id.scan_gridview_video);
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) list.add(grid.getAdapter().getItem(i));
        return list;
    }

    @Test
    public void listsVideosThenPhotosNewestFirstAndToastsWhenEmpty() throws Exception {
        MyScanActivity a = scan();
        assertEquals(Arrays.asList(v0, v1), items(a));
        click(a, R.id.scanphoto);
        assertEquals(Arrays.asList(p0, p1, p2), items(a));
        // Glide decodes the tile's picture on its own threads and hands it to the main looper.
        GridView grid = a.findViewById(R.id.scan_gridview_video);
        ImageView tile = grid.getChildAt(0).findViewById(R.id.snapshot_image);
        // Flight.await sleeps and idles in 20 ms steps for up to 5 s, giving Glide's threads time
        // to deliver.
        Flight.await(() -> tile.getDrawable() != null);
        click(a, R.id.scanvideo);
        assertEquals(Arrays.asList(v0, v1), items(a));
        click(a, R.id.scanback);
        assertTrue(a.isFinishing());

        clearFolders();
        // With the folder itself gone, the scan still shows an empty grid and the toast.
        new File(FileManageSys.record_path).delete();
        MyScanActivity empty = scan();
        assertEquals(0, ((GridView) empty.findViewById(R.id.scan_gridview_video)).getAdapter().getCount());
        assertEquals("No Video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectModeDeletesMarkedVideoWithItsThumbnail() {
        MyScanActivity a = scan();
        click(a, R.id.scanselect);
        assertEquals(View.VISIBLE, a.findViewById(R.id.scanbottom).getVisibility());
        // With nothing marked, delete only toasts and opens no dialog.
        click(a, R.id.scandelete);
        assertEquals("No select videos", ShadowToast.getTextOfLatestToast());

        tap(a, 1);
        tap(a, 0);
        tap(a, 0); // unmarks v0 again
        // In select mode a tap marks or unmarks instead of opening the player.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.scandelete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms; only the still-marked v1 is deleted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(v1).exists());
        assertFalse(new File(v1.replace(".mp4", ".jpg")).exists());
        assertTrue(new File(v0).exists());
        assertEquals(Arrays.asList(v0), items(a));

        // Delete left select mode; select twice toggles the bottom bar.
        click(a, R.id.scanselect);
        assertEquals(View.VISIBLE, a.findViewById(R.id.scanbottom).getVisibility());
        click(a, R.id.scanselect);
        assertEquals(View.GONE, a.findViewById(R.id.scanbottom).getVisibility());
    }

    @Test
    public void sharesMarkedPhotosTogetherAndTheFirstMarkedVideo() {
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<MyScanActivity> screen = Robolectric.buildActivity(MyScanActivity.class).setup();
        MyScanActivity a = screen.get();
        click(a, R.id.scanselect);
        click(a, R.id.scanshared);
        assertEquals("No select file", ShadowToast.getTextOfLatestToast());
        tap(a, 1);
        tap(a, 0);
        click(a, R.id.scanshared);
        // The started activity is a chooser; the send intent it wraps carries the video as a
        // single stream.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only v1, the first marked, is shared, although v0 is marked too.
        assertEquals(Uri.fromFile(new File(v1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        screen.pause().resume(); // back from the share sheet, the marks are still shown
        // picList keeps the marked paths in tap order, and pause plus resume leaves them in place.
        assertEquals(Arrays.asList(v1, v0), ((ScanAdapter) ((GridView) a.findViewById(R.id.scan_gridview_video)).getAdapter()).picList);

        // Leaves select mode, switches to photos and enters select mode again before marking p0
        // and p2.
        click(a, R.id.scanselect);
        click(a, R.id.scanphoto);
        click(a, R.id.scanselect);
        tap(a, 0);
        tap(a, 2);
        click(a, R.id.scanshared);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Both photos go out in one SEND_MULTIPLE, in the order they were marked.
        assertEquals(Arrays.asList(Uri.fromFile(new File(p0)), Uri.fromFile(new File(p2))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapOpensPhotoViewerAtIndexOrVideoPlayerWithPath() {
        MyScanActivity a = scan();
        tap(a, 1);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerVideo.class.getName(), video.getComponent().getClassName());
        // A video is opened by its path, not by an index.
        assertEquals(v1, video.getStringExtra(ImagePagerVideo.VIDEO_URL));

        click(a, R.id.scanphoto);
        tap(a, 2);
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
        // A photo is opened with its position in the newest-first list, here 2 for p2, and its
        // path.
        assertEquals(2, photo.getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, -1));
        assertEquals(p2, photo.getStringExtra(ImagePagerActivity.FILENAME));
    }

    ImagePagerActivity viewer(int index) {
        // Only the index extra is passed; the indicator asserts show the viewer counting the three
        // snapshots.
        Intent i = new Intent().putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index);
        ImagePagerActivity a = Robolectric.buildActivity(ImagePagerActivity.class, i).setup().get();
        idle();
        return a;
    }

    static String indicator(ImagePagerActivity a) {
        return ((TextView) a.findViewById(R.id.indicator)).getText().toString();
    }

    @Test
    public void viewerPagesTogglesBarsOnTapAndCloses() {
        ImagePagerActivity a = viewer(1);
        HackyViewPager pager = a.findViewById(R.id.pager);
        // The indicator is one-based: index 1 shows as 2 of 3.
        assertEquals("2/3", indicator(a));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", indicator(a));

        View top = a.findViewById(R.id.hackytitle), bottom = a.findViewById(R.id.hackybottom);
        // The first tap hides both bars, the second shows them again.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            tapPhoto(pager);
            assertEquals(visibility, top.getVisibility());
            assertEquals(visibility, bottom.getVisibility());
        }
        click(a, R.id.hackyback);
        assertTrue(a.isFinishing());
    }

    @Test
    public void viewerDeletesShownPhotoAndClosesAfterTheLast() {
        ImagePagerActivity a = viewer(1);
        a.findViewById(R.id.hackdelete).performClick();
        // "Yes" is the negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(new File(p1).exists());
        assertTrue(new File(p0).exists() && new File(p2).exists());
        // After p1 goes, two photos are left and the viewer shows the second of them.
        assertEquals("2/2", indicator(a));
        // Deletes the two photos left; the screen finishes only after the last one.
        for (int left = 2; left > 0; left--) {
            assertFalse(a.isFinishing());
            a.findViewById(R.id.hackdelete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        assertTrue(a.isFinishing());
        assertEquals(0, new File(FileManageSys.snapshot_path).list().length);
    }

    /** A single tap on the middle of the shown page's photo. */
    static void tapPhoto(HackyViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge matches the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() != pager.getScrollX()) continue;
            PhotoView photo = pager.getChildAt(i).findViewById(R.id.photoview);
            RectF r = photo.getDisplayRect();
            long t = SystemClock.uptimeMillis();
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
            // Down and up 50 ms apart at the centre of the displayed image form a single tap.
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        }
        // Advancing the clock 2 s lets any delayed single-tap callback fire before the visibility
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
