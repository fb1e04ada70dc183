/*
 * Drives LgPlayGlView's renderer by hand. After the surface callbacks it swaps in an LgOpenGL
 * subclass that records what each drawSelf got, then feeds a tiny YUV frame and then a bitmap
 * through onDrawFrame, and finally drags across the view to turn the picture.
 */
package com.lorviro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.zenvevan.showview.LgOpenGL;
import com.zenvevan.showview.LgPlayGlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** LgPlayGlView without GL (Robolectric's GLES20 calls do nothing): the renderer's callbacks are called here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class LgPlayGlViewTest {
    /**
     * renders counts requestRender calls on the view; drawn describes the latest drawSelf call on
     * the recording LgOpenGL.
     */
    int renders;
    String drawn;

    @Test
    public void drawsYuvThenBitmapAndDragRotates() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LgPlayGlView v = new LgPlayGlView(a, Robolectric.buildAttributeSet().build()) {
            @Override
            public void requestRender() {
                renders++;
                super.requestRender();
            }
        };
        a.setContentView(v);
        LgOpenGL gl = new LgOpenGL(a) {
            @Override
            public void drawSelf(ByteBuffer y, ByteBuffer u, ByteBuffer vb, int w, int h) {
                super.drawSelf(y, u, vb, w, h);
                drawn = "yuv " + w + "x" + h + " " + y.get(7) + " " + u.get(1) + " " + vb.get(1);
            }

            @Override
            public void drawSelf(Bitmap b) {
                super.drawSelf(b);
                drawn = "bitmap " + (b != null);
            }
        };
        v.setScaleAspectFit(false); // before the GL surface exists
        assertFalse(v.getScaleAspectFit());
        Field r = LgPlayGlView.class.getDeclaredField("mRenderer");
        r.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) r.get(v);
        renderer.onSurfaceCreated(null, null); // called here: the GL thread never starts
        // onSurfaceCreated builds glOpGl, whose ScaleFit must already be false, so the setting
        // made before the surface existed is kept and applied.
        Field f = LgPlayGlView.class.getDeclaredField("glOpGl");
        f.setAccessible(true);
        assertFalse(((LgOpenGL) f.get(v)).ScaleFit);
        // Swapped in after creation so every later draw goes through the recording subclass.
        f.set(v, gl);
        renderer.onSurfaceChanged(null, 1920, 1080);

        byte[] frame = new byte[4 * 2 * 3 / 2]; // 4x2: Y 0..7, U 8..9, V 10..11
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) i;
        // DrawFrame must ask for exactly one render; the drawing itself is checked through
        // onDrawFrame.
        int before = renders;
        v.DrawFrame(frame, 4, 2);
        assertEquals(before + 1, renders);
        renderer.onDrawFrame(null);
        // Holds only if the planes reach drawSelf in Y, U, V order with two bytes per chroma
        // plane, so element 1 of U is 9, element 1 of V is 11, and element 7 of Y is 7.
        assertEquals("yuv 4x2 7 9 11", drawn);

        // After SetImage(true) the next onDrawFrame draws a bitmap instead of the stored YUV
        // frame.
        v.SetImage(true);
        renderer.onDrawFrame(null);
        assertEquals("bitmap true", drawn);

        Flight.touch(v, MotionEvent.ACTION_DOWN, 900, 500);
        // Five moves of 50 px, from 850 down to 650; only the final angle is checked.
        for (int x = 850; x >= 650; x -= 50) Flight.touch(v, MotionEvent.ACTION_MOVE, x, 500);
        Flight.touch(v, MotionEvent.ACTION_UP, 650, 500);
        assertEquals(90f, gl.Rotate, 0.01f); // 250 px to the left is a quarter turn
    }
}
