/*
 * A GLSurfaceView renderer that shows the camera preview from an external OES texture.
 * onSurfaceCreated builds the shader program and the texture, wraps the texture in a
 * SurfaceTexture and gives that to the helper. Each onDrawFrame takes in the newest camera image,
 * applies the SurfaceTexture's transform to the texture coordinates, and draws a full-screen quad
 * with its colours multiplied by colorMatrix. applyTransform and onDrawFrame lock colorMatrix, so
 * a matrix is never uploaded half written. release deletes the GL objects and has to run on the GL
 * thread.
 */
package com.dranotia.imaging.mobile.capture.fragment;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import captureui.GlPreviewHelper;

/**
 * Draws the camera preview from an external texture, each colour multiplied by a 3x3 matrix
 * (the white balance of the precapture wheel; the identity until one is applied).
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {
    /**
     * Positions go straight to clip space, while texture coordinates pass through the
     * SurfaceTexture's transform matrix.
     */
    private static final String VERTEX = "attribute vec2 pos; attribute vec2 tex; uniform mat4 texMatrix; varying vec2 uv;"
            + "void main() { gl_Position = vec4(pos, 0.0, 1.0); uv = (texMatrix * vec4(tex, 0.0, 1.0)).xy; }";
    /**
     * The external-image extension is needed to sample a samplerExternalOES; alpha is always 1.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float; uniform samplerExternalOES frame; uniform mat3 color; varying vec2 uv;"
            + "void main() { gl_FragColor = vec4(color * texture2D(frame, uv).rgb, 1.0); }";
    /**
     * Four vertices of x, y, u, v for a triangle strip over clip space -1 to 1, with texture
     * coordinates 0 to 1; each vertex is 4 floats, or 16 bytes.
     */
    private static final float[] QUAD = { -1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1 };

    private final GlPreviewHelper helper;
    /**
     * Column-major, as uploaded with transpose false; it starts as the identity, so colours pass
     * through unchanged.
     */
    private final float[] colorMatrix = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
    private final float[] texMatrix = new float[16];
    /**
     * A direct buffer in native byte order, as glVertexAttribPointer needs for client arrays; put
     * leaves the position at the end, so onDrawFrame sets it before each use.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private SurfaceTexture surfaceTexture;
    private int program;
    private int texture;

    public CameraSurfaceRenderer(GlPreviewHelper helper) {
        this.helper = helper;
    }

    /** A row-major 3x3 colour matrix. */
    public void applyTransform(float[] matrix) {
        synchronized (colorMatrix) {
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 3; c++)
                    colorMatrix[c * 3 + r] = matrix[r * 3 + c];
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    private static int shader(int type, String code) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, code);
        GLES20.glCompileShader(s);
        return s;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        int[] t = new int[1];
        GLES20.glGenTextures(1, t, 0);
        texture = t[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        // External textures take only NEAREST or LINEAR filtering, with no mipmaps.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(texture);
        // The helper receives the SurfaceTexture on the GL thread, once the program and the
        // texture exist.
        helper.onSurfaceTextureCreated(surfaceTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Draws nothing before onSurfaceCreated or after release.
        if (surfaceTexture == null)
            return;
        // Takes in the latest camera image; the transform matrix has to be read after this,
        // because it belongs to that image.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        synchronized (colorMatrix) {
            GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(program, "color"), 1, false, colorMatrix, 0);
        }
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int tex = GLES20.glGetAttribLocation(program, "tex");
        // Both attributes read the same interleaved buffer with a 16-byte stride: x, y start at
        // float 0 and u, v at float 2.
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** On the GL thread. */
    public void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        GLES20.glDeleteTextures(1, new int[] { texture }, 0);
        GLES20.glDeleteProgram(program);
    }
}
