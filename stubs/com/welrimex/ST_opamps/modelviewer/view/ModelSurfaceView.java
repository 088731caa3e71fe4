package com.welrimex.ST_opamps.modelviewer.view;

import android.opengl.GLSurfaceView;

import com.welrimex.ST_opamps.activity.PackageDetailActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the app's OpenGL 3D model viewer (its renderer is not rebuilt): the surface only
 * clears to a plain colour.
 */
public class ModelSurfaceView extends GLSurfaceView {

    public ModelSurfaceView(PackageDetailActivity parent) {
        super(parent);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                gl.glClearColor(0.85f, 0.87f, 0.9f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                gl.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
