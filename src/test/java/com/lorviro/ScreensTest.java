/*
 * Checks each of MainActivity's four home buttons by the class and isControl extra of the intent
 * it starts. It also checks that the help screen shows its text and closes on back, and that
 * ImagePagerVideo plays the path from its intent in a full-size VideoView.
 */
package com.lorviro;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvevan.ffcamlib.NewControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home buttons, the help screen and the video player. MainActivity is never destroyed here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class ScreensTest {

    @Test
    public void eachHomeButtonOpensItsScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) ; // the permission requests
        int[] ids = {R.id.mainmonitor, R.id.maincontrol, R.id.mainuser, R.id.mainhelp};
        Class<?>[] screens = {NewControlActivity.class, NewControlActivity.class, MyScanActivity.class, HelpActivity.class};
        // The two NewControlActivity buttons differ only by isControl 1 or 2. The value -1 is the
        // default the read falls back to, so the user and help intents must not carry the extra.
        int[] isControl = {1, 2, -1, -1};
        for (int i = 0; i < ids.length; i++) {
            FilesTest.click(a, ids[i]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(isControl[i], next.getIntExtra("isControl", -1));
        }
    }

    @Test
    public void helpShowsTextAndBackCloses() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(a.getString(R.string.help_text), ((TextView) a.findViewById(R.id.helptext)).getText().toString());
        FilesTest.click(a, R.id.helpback);
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoPlayerPlaysTheGivenFileFullScreen() throws Exception {
        FilesTest.clearFolders();
        String path = FilesTest.media(FileManageSys.record_path, "REC9.mp4", 0);
        Intent intent = new Intent().putExtra(ImagePagerVideo.VIDEO_URL, path);
        ImagePagerVideo a = Robolectric.buildActivity(ImagePagerVideo.class, intent).setup().get();
        // The layout's root is the first child of the content frame, and the VideoView is the
        // root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) root.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        assertEquals(path, shadowOf(video).getVideoPath());
        // The START state means the player was started, not only given a path.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
