/*
 * Stores a viewport handed in by the caller, plus snapshots of the projection and model-view
 * matrices copied from MatrixTrackingGL.
 */
package telvetro.helper.opengl.spritetext;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the viewport and the current projection and model-view matrices, read from the
 * MatrixTrackingGL that wraps the renderer's GL.
 */
public class Projector {
	private int mX, mY, mViewWidth, mViewHeight;
	private float[] mProjection = new float[16];
	private float[] mModelView = new float[16];

	public void setCurrentView(int x, int y, int width, int height) {
		mX = x;
		mY = y;
		mViewWidth = width;
		mViewHeight = height;
	}

	public void getCurrentProjection(GL10 gl) {
		getMatrix(gl, GL10.GL_PROJECTION, mProjection);
	}

	public void getCurrentModelView(GL10 gl) {
		getMatrix(gl, GL10.GL_MODELVIEW, mModelView);
	}

	/** Leaves the matrix mode at mode. */
	private void getMatrix(GL10 gl, int mode, float[] m) {
		// gl must be the MatrixTrackingGL wrapper, or the cast throws. Both getters change the
		// matrix mode, so the caller sets it back afterwards.
		MatrixTrackingGL tracking = (MatrixTrackingGL) gl;
		tracking.glMatrixMode(mode);
		tracking.getMatrix(m, 0);
	}
}
