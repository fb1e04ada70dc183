/*
 * Opens the flight screen on one of two video paths, chosen by the Wi-Fi address set before
 * launch. It reads what is on screen by drawing the video view onto a Canvas that records each
 * bitmap. The photo and recording tests find new files by comparing folder listings taken before
 * and after a click, then open them with ImageIO or jcodec. open sets the controller in c, and
 * close tears it down both mid-test and after each test.
 */
package com.lorviro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.zenvevan.newsurfacelib.lgXxhView;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.TestCamera;

import static com.lorviro.Flight.await;
import static com.lorviro.Flight.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera picture on the flight screen, through the LogicWiFi and RTSP paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class VideoTest {
    private ActivityController<NewControlActivity> c;
    private NewControlActivity a;
    private View video;

    @After
    public void close() {
        // Runs the lifecycle in the order pause, stop, destroy. Nulling c afterwards makes the
        // @After call a no-op when a test has already closed the screen.
        if (c != null) c.pause().stop().destroy();
        c = null;
    }

    private void open(boolean rtsp) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This address is the only setup that differs between open(true) and open(false): the RTSP
        // tests get the first address and the LogicWiFi tests the loopback one.
        shadowOf(info).setInetAddress(InetAddress.getByName(rtsp ? "192.168.199.2" : "127.0.0.1"));
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        c = Flight.open();
        a = c.get();
        video = a.findViewById(R.id.newcontrol_sView);
        if (rtsp) Flight.later(600); // the player starts 500 ms after resume
        // Exactly one bitmap means a frame is on screen in single-picture mode.
        await(() -> shown().size() == 1);
    }

    /** Draws lgXxhView: for each bitmap it draws, the destination's left edge, then its middle row. */
    private List<int[]> shown() {
        List<int[]> out = new ArrayList<>();
        video.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
                // Slot 0 holds the destination's left edge and the pixels start at offset 1; for
                // example, a 640 px wide bitmap gives a 641-long row.
                int[] row = new int[b.getWidth() + 1];
                b.getPixels(row, 1, b.getWidth(), 0, b.getHeight() / 2, b.getWidth(), 1);
                row[0] = dst.left;
                out.add(row);
            }
        });
        return out;
    }

    private static Set<String> files(String dir) {
        String[] names = new File(dir).list();
        // A folder that does not exist yet lists as null and counts as empty, so a listing can be
        // taken before any file is written.
        return new HashSet<>(Arrays.asList(names == null ? new String[0] : names));
    }

    /** The one file that appeared in dir since before, ending with ext. */
    private static File added(String dir, Set<String> before, String ext) {
        // For example, before {A.jpg}, now {A.jpg, REC1.jpg, REC1.mp4} and ext .mp4 leave
        // {REC1.mp4}. Zero or several matches fail, with the names as the message.
        Set<String> now = files(dir);
        now.removeAll(before);
        now.removeIf(n -> !n.endsWith(ext));
        assertEquals(now.toString(), 1, now.size());
        return new File(dir, now.iterator().next());
    }

    private void moving() throws Exception {
        int[] first = shown().get(0);
        // Compares the left edge and the middle row together, so the wait ends on the first
        // picture that differs from the one first seen.
        await(() -> !Arrays.equals(first, shown().get(0)));
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void liveVideoOnLogicWiFiPath() throws Exception {
        open(false);
        moving();
    }

    @Test
    public void liveVideoOnRtspPath() throws Exception {
        open(true);
        moving();
        // On the RTSP path the picture still arrives in sView while the ijkVideoView stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ijkVideoView).getVisibility());
    }

    private void photo(boolean rtsp) throws Exception {
        open(rtsp);
        String dir = FileManageSys.get_snapshot_path();
        Set<String> before = files(dir);
        click(a, R.id.control_photo);
        BufferedImage jpeg = ImageIO.read(added(dir, before, ".jpg"));
        assertEquals(640, jpeg.getWidth());
        assertEquals(480, jpeg.getHeight());
        assertEquals(a.getString(R.string.snapshot), ShadowToast.getTextOfLatestToast());
        // Closing here lets the same test open the screen again on the other path.
        close();
    }

    @Test
    public void photoLandsInPhotoFolderOnBothPaths() throws Exception {
        photo(false);
        photo(true);
    }

    @Test
    public void recordWritesThumbnailAndPlayableMp4() throws Exception {
        open(false);
        String dir = FileManageSys.get_record_path();
        Set<String> before = files(dir);
        click(a, R.id.control_video);
        TextView time = a.findViewById(R.id.control_record_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        await(() -> time.getText().toString().equals("00:01"));
        click(a, R.id.control_video);
        assertEquals(View.GONE, time.getVisibility());

        File jpg = added(dir, before, ".jpg");
        File mp4 = added(dir, before, ".mp4");
        assertTrue(jpg.getName().startsWith("REC"));
        assertEquals(jpg.getName().replace(".jpg", ".mp4"), mp4.getName());
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack();
        assertEquals(Codec.H264, track.getMeta().getCodec());
        assertTrue(track.getMeta().getTotalFrames() > 0);
        // The decoder is built from the track's codec private data, so decoding the first frame at
        // 640x480 shows that the stored SPS/PPS and the frame data fit together.
        H264Decoder decoder = H264Decoder.createH264DecoderFromCodecPrivate(track.getMeta().getCodecPrivate());
        Picture pic = decoder.decodeFrame(track.nextFrame().getData(), Picture.create(640, 480, ColorSpace.YUV420J).getData());
        assertEquals(640, pic.getWidth());
        assertEquals(480, pic.getHeight());

        before = files(dir);
        click(a, R.id.control_video);
        click(a, R.id.trackbtn); // still recording in track mode when the screen closes
        await(() -> time.getText().toString().equals("00:01"));
        // Closing while still recording must still leave a finished MP4 with frames in it.
        close();
        mp4 = added(dir, before, ".mp4");
        assertTrue(MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta().getTotalFrames() > 0);
    }

    @Test
    public void flipReachesTheCameraOnBothPaths() throws Exception {
        open(false);
        boolean over = TestCamera.isTurnedOver();
        click(a, R.id.control_turn180);
        // The turned-over state is expected to carry over into the second screen, so the RTSP
        // click below must flip it back to its starting value.
        assertNotEquals(over, TestCamera.isTurnedOver());
        close();

        open(true);
        click(a, R.id.control_turn180);
        assertEquals(over, TestCamera.isTurnedOver());
        // The RTSP path's command must also appear in the IjkVideoView log as these bytes.
        assertTrue(ShadowLog.getLogsForTag("IjkVideoView").stream().anyMatch(l -> l.msg.equals("66 00 01 01 99")));
    }

    @Test
    public void threeDShowsTwoPicturesAndEndsAfterSixSeconds() throws Exception {
        open(false);
        click(a, R.id.control_3d);
        assertTrue(((lgXxhView) video).EnableVR);
        // Only bit 0x10 of this byte is checked; its other bits may hold anything.
        assertEquals(0x10, a.newtargets[11] & 0x10);
        List<int[]> two = shown();
        assertEquals(2, two.size());
        // The second picture starts at half the view's width, so the two sit side by side.
        assertEquals(video.getWidth() / 2, two.get(1)[0]);
        // Six seconds later, 3D mode has ended on its own and one picture is drawn again.
        Flight.later(6000);
        assertFalse(((lgXxhView) video).EnableVR);
        assertEquals(1, shown().size());
    }
}
