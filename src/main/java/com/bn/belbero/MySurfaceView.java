/*
 * A GLSurfaceView whose renderer sets the viewport to the whole surface on each size change and
 * clears the colour buffer to one fixed RGBA value on every frame.
 */
package com.bn.belbero;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The loading screen's OpenGL view: clears the surface to one colour each frame.
 */
public class MySurfaceView extends GLSurfaceView {

	public MySurfaceView(Context context) {
		super(context);
		// Without a call to setRenderMode the view keeps GLSurfaceView's continuous mode, so the
		// clear repeats on every frame.
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				gl.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				gl.glClearColor(0.12f, 0.35f, 0.78f, 1f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}
		});
	}
}
