/*
 * A GLSurfaceView child draws a sphere whose inside is textured with MediaPlayer frames through a
 * SurfaceTexture. The player writes frames, onFrameAvailable asks for a redraw, and onDrawFrame
 * takes the newest frame and draws it with the current yaw and pitch. Touch gestures on the UI
 * thread change yaw and pitch, and the public methods set the cardboard and stereo flags; the GL
 * thread reads all of these, so they are volatile. loadVideo releases any previous player and
 * hands the new one to the renderer, which connects it at once if its SurfaceTexture exists or
 * keeps it until onSurfaceCreated. Listener callbacks report load results, errors, taps, mode
 * changes, new frames and completion.
 */
package com.lanmetro.base.ui.vrwidget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a 360-degree (equirectangular) video on the inside of a sphere; dragging turns the view.
 * In cardboard mode the picture is drawn once per eye, side by side.
 */
public class VideoVRView extends FrameLayout {
    public static final int FORMAT_DEFAULT = 1;
    public static final int FORMAT_HLS = 2;
    public static final int TYPE_MONO = 1;
    public static final int TYPE_STEREO_OVER_UNDER = 2;
    /**
     * onVideoVRDisplayModeChanged receives these values: FULLSCREEN_STEREO when cardboard mode
     * turns on, EMBEDDED when it turns off.
     */
    public static final int DISPLAY_MODE_EMBEDDED = 1;
    public static final int DISPLAY_MODE_FULLSCREEN_STEREO = 3;

    public interface OnVideoVRListener {
        void onVideoVRLoadSuccess();

        void onVideoVRLoadError(String error);

        void onVideoVRClick();

        void onVideoVRDisplayModeChanged(int mode);

        /**
         * Runs on the UI thread once for each frame the SurfaceTexture reports, posted from
         * onFrame.
         */
        void onVideoVRNewFrame();

        void onVideoVRCompletion();
    }

    private final GLSurfaceView mGlView;
    private final SphereRenderer mRenderer = new SphereRenderer();
    private final GestureDetector mGestures;
    private MediaPlayer mPlayer;
    private OnVideoVRListener mListener;
    /**
     * Written on the UI thread and read by the GL thread in onDrawFrame and drawEye, hence
     * volatile.
     */
    private volatile boolean mCardboard = false;
    private volatile boolean mStereoSource = false;
    /**
     * In degrees. Yaw grows without bound, while onScroll keeps pitch within -85 to 85.
     */
    private volatile float mYaw = 0, mPitch = 0;

    public VideoVRView(Context context) {
        this(context, null);
    }

    public VideoVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGlView = new GLSurfaceView(context);
        // An OpenGL ES 2.0 context, which the GLES20 shaders of the renderer need.
        mGlView.setEGLContextClientVersion(2);
        mGlView.setRenderer(mRenderer);
        addView(mGlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on onDown lets the detector go on to deliver scroll and tap
                // events for the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) mListener.onVideoVRClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A drag across the full view width turns the view 90 degrees. For example, at
                // 1080 px wide each pixel is about 0.083 degrees, so a 540 px drag turns 45
                // degrees. The max with 1 avoids dividing by zero before layout.
                float degreesPerPixel = 90f / Math.max(getWidth(), 1);
                mYaw += dx * degreesPerPixel;
                // dx and dy are the distance moved since the previous scroll event. The clamp
                // stops the view at 85 degrees short of either pole.
                mPitch = Math.max(-85f, Math.min(85f, mPitch + dy * degreesPerPixel));
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every touch first; the default handling runs only when the detector
        // does not consume the event.
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setOnVideoVRListener(OnVideoVRListener listener) {
        mListener = listener;
    }

    public void loadVideo(String url) {
        loadVideo(url, FORMAT_DEFAULT, TYPE_MONO);
    }

    /**
     * Opens the video (a file path or URL; HLS streams too) and starts it once prepared.
     */
    public void loadVideo(String url, int formatType, int inputType) {
        // The previous player is released first, so the view keeps one MediaPlayer at a time.
        releasePlayer();
        // Set before preparation so the first frame already uses the right vertical texture scale.
        mStereoSource = inputType == TYPE_STEREO_OVER_UNDER;
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setDataSource(getContext(), Uri.parse(url));
            // Playback starts only when asynchronous preparation finishes; the success callback
            // comes after start.
            player.setOnPreparedListener(mp -> {
                mp.start();
                if (mListener != null) mListener.onVideoVRLoadSuccess();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mListener != null) mListener.onVideoVRLoadError("error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            });
            player.setOnCompletionListener(mp -> {
                if (mListener != null) mListener.onVideoVRCompletion();
            });
            // The surface is set before prepareAsync. If the GL surface is not created yet, the
            // renderer keeps the player and connects it in onSurfaceCreated.
            mRenderer.attach(player);
            player.prepareAsync();
        } catch (Exception e) {
            // Any setup failure, such as a bad data source, is reported with the exception
            // message; String.valueOf turns a null message into the text "null".
            if (mListener != null) mListener.onVideoVRLoadError(String.valueOf(e.getMessage()));
        }
    }

    public void playVideo() {
        if (mPlayer != null) mPlayer.start();
    }

    public void pauseVideo() {
        if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
    }

    public void seekTo(long positionMs) {
        // Narrowed to int because MediaPlayer.seekTo takes the millisecond position as an int.
        if (mPlayer != null) mPlayer.seekTo((int) positionMs);
    }

    public long getDuration() {
        try {
            return mPlayer != null ? mPlayer.getDuration() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getCurrentPosition() {
        try {
            return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public boolean isCardboardSupported() {
        return true;
    }

    public boolean isCardboardMode() {
        return mCardboard;
    }

    public void enableCardboardMode(boolean enable) {
        // Calling again with the current value does nothing, so the listener hears only real
        // changes.
        if (mCardboard == enable) return;
        mCardboard = enable;
        if (mListener != null) mListener.onVideoVRDisplayModeChanged(enable ? DISPLAY_MODE_FULLSCREEN_STEREO : DISPLAY_MODE_EMBEDDED);
    }

    public void pauseRendering() {
        // Pauses only the GL thread; the MediaPlayer is not touched here and goes on playing
        // unless pauseVideo is called.
        mGlView.onPause();
    }

    public void resumeRendering() {
        mGlView.onResume();
    }

    /** Stops the video and frees the player; the view can load another video afterwards. */
    public void shutdown() {
        releasePlayer();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            // Once this is null, the other playback controls do nothing and the time getters
            // return 0.
            mPlayer = null;
        }
    }

    private void onFrame() {
        // Frame callbacks can arrive off the UI thread; post moves the listener call onto it.
        post(() -> {
            if (mListener != null) mListener.onVideoVRNewFrame();
        });
    }

    /** Draws the external video texture on an inside-out sphere. */
    private class SphereRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        /**
         * The vertex shader applies the view-projection matrix to the sphere and the
         * SurfaceTexture transform to the texture coordinates.
         */
        private static final String VERTEX = "uniform mat4 uMvp; uniform mat4 uTex; attribute vec4 aPos; attribute vec4 aUv;"
                + " varying vec2 vUv; void main(){ gl_Position = uMvp * aPos; vUv = (uTex * aUv).xy; }";
        /**
         * The fragment shader samples the external video texture and multiplies v by uUvScale.x.
         * That value is 0.5 for over-under stereo, which maps the sphere onto half of the frame's
         * height range; otherwise it is 1.
         */
        private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float; uniform samplerExternalOES sTex; uniform vec2 uUvScale; varying vec2 vUv;"
                + " void main(){ gl_FragColor = texture2D(sTex, vec2(vUv.x, vUv.y * uUvScale.x)); }";
        /**
         * 32 bands from pole to pole and 64 around; each cell has two triangles, giving 32*64*6 =
         * 12288 vertices.
         */
        private static final int STACKS = 32, SLICES = 64;
        private FloatBuffer mVertices, mUvs;
        private int mVertexCount, mProgram, mTexture;
        private SurfaceTexture mSurfaceTexture;
        /**
         * Holds a player handed to attach before the SurfaceTexture existed; onSurfaceCreated
         * connects it and clears this field.
         */
        private MediaPlayer mPendingPlayer;
        private final float[] mTexMatrix = new float[16], mProjection = new float[16], mView = new float[16], mMvp = new float[16];
        private int mWidth = 1, mHeight = 1;

        /**
         * Synchronized with onSurfaceCreated, so the player is either set on an existing
         * SurfaceTexture or left pending for it, not missed between the two threads.
         */
        synchronized void attach(MediaPlayer player) {
            if (mSurfaceTexture != null) {
                player.setSurface(new Surface(mSurfaceTexture));
            } else {
                mPendingPlayer = player;
            }
        }

        @Override
        public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
            buildSphere();
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(mProgram, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            GLES20.glLinkProgram(mProgram);
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTexture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The SurfaceTexture is bound to the external texture name, so frames the player
            // writes land in that texture.
            mSurfaceTexture = new SurfaceTexture(mTexture);
            mSurfaceTexture.setOnFrameAvailableListener(this);
            Matrix.setIdentityM(mTexMatrix, 0);
            // Falls back to mPlayer when nothing is pending, so a surface created again later is
            // connected to the current player.
            MediaPlayer player = mPendingPlayer != null ? mPendingPlayer : mPlayer;
            if (player != null) {
                player.setSurface(new Surface(mSurfaceTexture));
                mPendingPlayer = null;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Only stored here; drawEye rebuilds the projection from them on every frame.
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // There is nothing to draw until onSurfaceCreated has made the SurfaceTexture.
            if (mSurfaceTexture == null) return;
            // updateTexImage runs on the GL thread that owns the texture and takes the newest
            // frame. The transform matrix is read after it because the matrix belongs to that
            // frame.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTexMatrix);
            if (mCardboard) {
                // Cardboard mode draws the same view into two half-width viewports; for example,
                // 1920 px wide gives viewports at x=0 and x=960, each 960 px wide.
                drawEye(0, mWidth / 2);
                drawEye(mWidth / 2, mWidth / 2);
            } else {
                drawEye(0, mWidth);
            }
        }

        private void drawEye(int x, int width) {
            GLES20.glViewport(x, 0, width, mHeight);
            // A 75-degree vertical field of view with the viewport's own aspect, so each cardboard
            // half gets a narrower aspect. Near 0.1 and far 100 enclose the radius-10 sphere.
            Matrix.perspectiveM(mProjection, 0, 75f, (float) width / Math.max(mHeight, 1), 0.1f, 100f);
            Matrix.setIdentityM(mView, 0);
            // The composed matrix turns vertices about Y by yaw first and then tilts them about X
            // by pitch, so the tilt stays relative to the viewer's current heading.
            Matrix.rotateM(mView, 0, mPitch, 1, 0, 0);
            Matrix.rotateM(mView, 0, mYaw, 0, 1, 0);
            Matrix.multiplyMM(mMvp, 0, mProjection, 0, mView, 0);
            GLES20.glUseProgram(mProgram);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMvp"), 1, false, mMvp, 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTex"), 1, false, mTexMatrix, 0);
            // Only the first component is read by the fragment shader: 0.5 for an over-under
            // source, 1 otherwise.
            GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uUvScale"), mStereoSource ? 0.5f : 1f, 0f);
            int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
            int uv = GLES20.glGetAttribLocation(mProgram, "aUv");
            GLES20.glEnableVertexAttribArray(pos);
            GLES20.glVertexAttribPointer(pos, 3, GLES20.GL_FLOAT, false, 0, mVertices);
            GLES20.glEnableVertexAttribArray(uv);
            GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 0, mUvs);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
            // A plain triangle list with no index buffer; the camera sits at the centre and sees
            // the inside of the sphere.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexCount);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Can be called on any thread. requestRender and the posted listener call each pass
            // the work to the thread that handles it.
            mGlView.requestRender();
            onFrame();
        }

        private void buildSphere() {
            mVertexCount = STACKS * SLICES * 6;
            float[] v = new float[mVertexCount * 3];
            float[] t = new float[mVertexCount * 2];
            int iv = 0, it = 0;
            for (int i = 0; i < STACKS; i++) {
                for (int j = 0; j < SLICES; j++) {
                    // Two triangles per cell; the second reuses the diagonal corners (i, j+1) and
                    // (i+1, j).
                    int[][] corners = {{i, j}, {i + 1, j}, {i, j + 1}, {i, j + 1}, {i + 1, j}, {i + 1, j + 1}};
                    for (int[] c : corners) {
                        // theta runs from 0 to π, top pole to bottom, and phi from 0 to 2π around,
                        // at radius 10. u follows phi and v follows theta, which maps the
                        // equirectangular frame onto the sphere. For example, corner (16, 32) lies
                        // on the equator at phi=π with UV (0.5, 0.5).
                        double theta = Math.PI * c[0] / STACKS, phi = 2 * Math.PI * c[1] / SLICES;
                        v[iv++] = (float) (10 * Math.sin(theta) * Math.cos(phi));
                        v[iv++] = (float) (10 * Math.cos(theta));
                        v[iv++] = (float) (10 * Math.sin(theta) * Math.sin(phi));
                        t[it++] = (float) c[1] / SLICES;
                        t[it++] = (float) c[0] / STACKS;
                    }
                }
            }
            mVertices = buffer(v);
            mUvs = buffer(t);
        }

        private FloatBuffer buffer(float[] data) {
            // A direct buffer in native byte order with 4 bytes per float, as
            // glVertexAttribPointer needs for client-side arrays. The position is reset to 0 so GL
            // reads from the start.
            FloatBuffer b = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            b.put(data).position(0);
            return b;
        }

        private int shader(int type, String source) {
            int s = GLES20.glCreateShader(type);
            GLES20.glShaderSource(s, source);
            GLES20.glCompileShader(s);
            return s;
        }
    }
}
