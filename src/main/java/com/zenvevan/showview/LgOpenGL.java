/*
 * Renders one picture per call onto a single quad. The Bitmap path uploads to texture 0 only when
 * a different Bitmap object arrives. The YUV path uploads Y at w x h and U and V at half that size
 * on every frame, and converts them to RGB in the fragment shader. Both paths first call begin,
 * which creates the two programs and four textures once, inside the current GL context. They then
 * call drawQuad, which sizes and turns the quad in pixel space. ViewSizeChanged must run before
 * drawing, so that the viewport and the stored size match the surface.
 */
package com.zenvevan.showview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a bitmap or a planar YUV 4:2:0 frame on a quad with OpenGL ES 2.0. Rotate turns the picture
 * in its plane (degrees); ScaleFit keeps its aspect ratio inside the view, otherwise it fills the view.
 * All GL work happens in ViewSizeChanged and drawSelf, on the GL thread; programs are made on first use.
 */
public class LgOpenGL
{
	/**
	 * Read on every draw, so a change shows on the next frame. Positive values turn the picture
	 * counter-clockwise, because the rotation is about +z and the projection has y pointing up.
	 */
	public float Rotate=0.0f;
	public boolean ScaleFit=true;

	private static final String VERTEX_SHADER =
			"uniform mat4 uMatrix;\n" +
			"attribute vec2 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n" +
			"  vTexCoord = aTexCoord;\n" +
			"}\n";
	private static final String RGB_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTexCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
			"}\n";
	/**
	 * Uses the full-range BT.601 (JPEG) coefficients. Each chroma sample is centred by subtracting
	 * 0.5, so u = v = 0.5 gives a grey of level y.
	 */
	private static final String YUV_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTexCoord;\n" +
			"uniform sampler2D sY;\n" +
			"uniform sampler2D sU;\n" +
			"uniform sampler2D sV;\n" +
			"void main() {\n" +
			"  float y = texture2D(sY, vTexCoord).r;\n" +
			"  float u = texture2D(sU, vTexCoord).r - 0.5;\n" +
			"  float v = texture2D(sV, vTexCoord).r - 0.5;\n" +
			"  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
			"}\n";

	/**
	 * Corners of a 2x2 square in triangle-strip order: bottom-left, bottom-right, top-left,
	 * top-right. Scaling by halfW and halfH therefore makes the quad 2*halfW by 2*halfH pixels.
	 */
	private final FloatBuffer mVertex = floats(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
	// Row 0 of a picture is its top, so t runs down the quad.
	private final FloatBuffer mTexCoord = floats(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
	/**
	 * Holds mProj * mModel, uploaded as uMatrix for each draw.
	 */
	private final float[] mMatrix = new float[16];
	private final float[] mProj = new float[16];
	private final float[] mModel = new float[16];
	/**
	 * Start at 1 and are clamped to at least 1, so the divisions in drawQuad never divide by zero
	 * before a size arrives.
	 */
	private int mViewW=1, mViewH=1;
	/**
	 * 0 means not yet made, or failed; begin returns false while either one is 0.
	 */
	private int mRgbProgram=0, mYuvProgram=0;
	private final int[] mTextures = new int[4];   // bitmap, Y, U, V
	/**
	 * Compared by identity. While the same Bitmap object keeps coming, its pixels are uploaded
	 * once rather than on every frame.
	 */
	private Bitmap mLoadedBitmap;
	/**
	 * Set before creating, so a failed compile is not retried on every frame.
	 */
	private boolean mMade=false;

	public LgOpenGL(Context context)
	{
	}

	public void setScaleAspectFit(boolean bFit)
	{
		ScaleFit=bFit;
	}

	public void ViewSizeChanged(int w, int h)
	{
		mViewW=Math.max(w, 1);
		mViewH=Math.max(h, 1);
		// The viewport gets the raw size; only the stored copies are clamped.
		GLES20.glViewport(0, 0, w, h);
	}

	public void drawSelf(Bitmap bitmap)
	{
		if(!begin() || bitmap==null || bitmap.isRecycled())
		{
			return;
		}
		GLES20.glUseProgram(mRgbProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		bindTexture(mTextures[0]);
		// A different Bitmap object replaces the contents of texture 0; otherwise the earlier
		// upload is drawn again.
		if(bitmap!=mLoadedBitmap)
		{
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			mLoadedBitmap=bitmap;
		}
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mRgbProgram, "sTexture"), 0);
		drawQuad(mRgbProgram, bitmap.getWidth(), bitmap.getHeight());
	}

	public void drawSelf(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int w, int h)
	{
		if(!begin() || w<=0 || h<=0)
		{
			return;
		}
		GLES20.glUseProgram(mYuvProgram);
		// Plane rows are tightly packed. With the default alignment of 4, a plane whose width is
		// not a multiple of 4 (for example 182 for a 364-wide frame) would be read with wrong row
		// starts.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		ByteBuffer[] planes = {yBuffer, uBuffer, vBuffer};
		String[] names = {"sY", "sU", "sV"};
		for(int i=0;i<3;i++)
		{
			// Example: a 640x480 frame gives a 640x480 Y texture and two 320x240 chroma textures;
			// odd sizes round down through integer division.
			int pw = i==0 ? w : w/2;
			int ph = i==0 ? h : h/2;
			// glTexImage2D reads from the buffer's current position, so each plane is rewound
			// before every upload.
			planes[i].position(0);
			// Plane i uses texture unit i, and the sampler set below is given that same unit
			// index.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0+i);
			bindTexture(mTextures[i+1]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mYuvProgram, names[i]), i);
		}
		drawQuad(mYuvProgram, w, h);
	}

	/** Makes the programs and textures on first use and clears the frame; false when GL gave no program. */
	private boolean begin()
	{
		// Creation waits for the first draw, because GL objects can only be made while a context
		// is current on this thread.
		if(!mMade)
		{
			mMade=true;
			mRgbProgram=createProgram(VERTEX_SHADER, RGB_SHADER);
			mYuvProgram=createProgram(VERTEX_SHADER, YUV_SHADER);
			// These are new texture names, so no bitmap is loaded yet, hence the reset below.
			GLES20.glGenTextures(4, mTextures, 0);
			mLoadedBitmap=null;
		}
		// Runs before the failure check, so even a frame that draws nothing is cleared.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		return mRgbProgram!=0 && mYuvProgram!=0;
	}

	private void bindTexture(int texture)
	{
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		// GL_LINEAR minification needs no mipmaps. The default mipmap filter would leave these
		// textures incomplete.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// In OpenGL ES 2.0, clamp-to-edge wrapping is required for textures whose sizes are not
		// powers of two, such as camera frames.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	/** Works in view pixels around the centre, so rotation keeps the picture's shape. */
	private void drawQuad(int program, int picW, int picH)
	{
		// Without ScaleFit, the quad covers the whole view and stretches the picture.
		float halfW=mViewW/2f, halfH=mViewH/2f;
		if(ScaleFit)
		{
			// Example: a 1280x720 picture in a 1920x1200 view gives s = min(1.5, 1.667) = 1.5. The
			// quad is then 1920x1080, leaving 60-pixel bars above and below.
			float s=Math.min((float)mViewW/picW, (float)mViewH/picH);
			halfW=picW*s/2f;
			halfH=picH*s/2f;
		}
		// The projection is in pixels with the origin at the centre. A turn therefore happens in
		// square pixel space, and a 90-degree rotation does not stretch the picture.
		Matrix.orthoM(mProj, 0, -mViewW/2f, mViewW/2f, -mViewH/2f, mViewH/2f, -1f, 1f);
		Matrix.setRotateM(mModel, 0, Rotate, 0f, 0f, 1f);
		// Model = R * S, so each vertex is scaled to size first and only then turned.
		Matrix.scaleM(mModel, 0, halfW, halfH, 1f);
		Matrix.multiplyMM(mMatrix, 0, mProj, 0, mModel, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, mMatrix, 0);

		int aPosition=GLES20.glGetAttribLocation(program, "aPosition");
		int aTexCoord=GLES20.glGetAttribLocation(program, "aTexCoord");
		GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, mVertex);
		GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoord);
		GLES20.glEnableVertexAttribArray(aPosition);
		GLES20.glEnableVertexAttribArray(aTexCoord);
		// Four vertices as a strip make the two triangles of the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(aPosition);
		GLES20.glDisableVertexAttribArray(aTexCoord);
	}

	private static int createProgram(String vertexSource, String fragmentSource)
	{
		int vertex=loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragment=loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		// If either shader failed to compile, no program is created and 0 tells begin the setup
		// failed.
		if(vertex==0 || fragment==0)
		{
			return 0;
		}
		int program=GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);
		int[] status=new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A link failure is logged with GL's info log, the program is deleted, and 0 is returned.
		if(status[0]!=GLES20.GL_TRUE)
		{
			Log.e("LgOpenGL", "link: "+GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	private static int loadShader(int type, String source)
	{
		int shader=GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status=new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A compile failure is logged with the shader's info log, and the shader is deleted so
		// that 0 is the only result.
		if(status[0]==GLES20.GL_FALSE)
		{
			Log.e("LgOpenGL", "compile: "+GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static FloatBuffer floats(float[] values)
	{
		// A direct buffer in native byte order, as glVertexAttribPointer requires for client-side
		// vertex arrays.
		FloatBuffer buffer=ByteBuffer.allocateDirect(values.length*Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewound so GL reads from the first value.
		buffer.put(values).position(0);
		return buffer;
	}
}
