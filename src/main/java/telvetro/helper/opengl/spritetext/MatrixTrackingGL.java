/*
 * Sits between the renderer and the real GL10 and passes every call through unchanged, while
 * mirroring some matrix calls on two float arrays. glMatrixMode chooses which array the later
 * calls change. glLoadIdentity, glTranslatef, the array form of glMultMatrixf, glFrustumf and
 * glOrthof change that array the same way GL changes its matrix, and getMatrix copies the array
 * out. Every other call, including those that alter GL's matrices in other ways, reaches GL alone.
 * So the arrays match GL only while the matrices are built with the mirrored calls. Projector is
 * the reader of these copies.
 */
package telvetro.helper.opengl.spritetext;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps the GL that GLSurfaceView hands out and forwards every call to it. Along the way it keeps
 * its own copy of the projection and model-view matrices, which GL 1.0 cannot be asked for, so
 * that Projector can read them. The matrix calls that the main menu and GLU make are tracked.
 */
public class MatrixTrackingGL implements GL10 {
	/**
	 * The wrapped GL. The constructor's cast throws ClassCastException if the given GL does not
	 * implement GL10.
	 */
	private GL10 mgl;
	/**
	 * Column-major 4x4 matrices in android.opengl.Matrix layout, the same layout glLoadMatrixf
	 * takes.
	 */
	private float[] mProjection = new float[16];
	private float[] mModelView = new float[16];
	/**
	 * Starts at model-view, GL's default matrix mode, so calls made before any glMatrixMode land
	 * on the right copy.
	 */
	private float[] mCurrent = mModelView;
	/**
	 * Scratch space: floats 0 to 15 take a product, and floats 16 to 31 take a projection built
	 * for glFrustumf or glOrthof, so the two never overlap.
	 */
	private float[] mTemp = new float[32];

	public MatrixTrackingGL(GL gl) {
		mgl = (GL10) gl;
		// Identity matches the matrices a fresh GL context starts with.
		Matrix.setIdentityM(mProjection, 0);
		Matrix.setIdentityM(mModelView, 0);
	}

	/** Copies the matrix of the current matrix mode into m at offset. */
	public void getMatrix(float[] m, int offset) {
		// The caller's array needs room for 16 floats from offset. The copy is a snapshot, so
		// later GL calls don't change it.
		System.arraycopy(mCurrent, 0, m, offset, 16);
	}

	public void glMatrixMode(int mode) {
		// Every mode other than GL_PROJECTION, GL_TEXTURE included, is mirrored on the model-view
		// copy.
		mCurrent = mode == GL_PROJECTION ? mProjection : mModelView;
		mgl.glMatrixMode(mode);
	}

	public void glLoadIdentity() {
		// Each mirrored call changes the copy first and then GL, with the same arguments.
		Matrix.setIdentityM(mCurrent, 0);
		mgl.glLoadIdentity();
	}

	public void glTranslatef(float x, float y, float z) {
		// translateM multiplies on the right, current = current * T, as glTranslatef does. From
		// identity, (1, 2, 3) leaves the translation in elements 12, 13 and 14.
		Matrix.translateM(mCurrent, 0, x, y, z);
		mgl.glTranslatef(x, y, z);
	}

	public void glMultMatrixf(float[] m, int offset) {
		// Only this array form is mirrored; the FloatBuffer form further down goes to GL alone.
		multiply(m, offset);
		mgl.glMultMatrixf(m, offset);
	}

	public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
		// Builds the frustum in the upper half of mTemp and multiplies it in, because glFrustumf
		// multiplies rather than replaces. On an identity projection the result is just the
		// frustum.
		Matrix.frustumM(mTemp, 16, left, right, bottom, top, near, far);
		multiply(mTemp, 16);
		mgl.glFrustumf(left, right, bottom, top, near, far);
	}

	public void glOrthof(float left, float right, float bottom, float top, float near, float far) {
		// Same steps as glFrustumf, with an orthographic matrix. LabelMaker.beginDrawing calls
		// glLoadIdentity and then glOrthof, which leaves exactly its pixel projection here.
		Matrix.orthoM(mTemp, 16, left, right, bottom, top, near, far);
		multiply(mTemp, 16);
		mgl.glOrthof(left, right, bottom, top, near, far);
	}

	/** current = current * m, as GL multiplies. */
	private void multiply(float[] m, int offset) {
		// multiplyMM gives undefined results when the result overlaps an input, so the product
		// goes to mTemp and is copied back. The same rule is why projections are built at offset
		// 16.
		Matrix.multiplyMM(mTemp, 0, mCurrent, 0, m, offset);
		System.arraycopy(mTemp, 0, mCurrent, 0, 16);
	}

	public void glActiveTexture(int p0) {
		mgl.glActiveTexture(p0);
	}

	public void glAlphaFunc(int p0, float p1) {
		mgl.glAlphaFunc(p0, p1);
	}

	public void glAlphaFuncx(int p0, int p1) {
		mgl.glAlphaFuncx(p0, p1);
	}

	public void glBindTexture(int p0, int p1) {
		mgl.glBindTexture(p0, p1);
	}

	public void glBlendFunc(int p0, int p1) {
		mgl.glBlendFunc(p0, p1);
	}

	public void glClear(int p0) {
		mgl.glClear(p0);
	}

	public void glClearColor(float p0, float p1, float p2, float p3) {
		mgl.glClearColor(p0, p1, p2, p3);
	}

	public void glClearColorx(int p0, int p1, int p2, int p3) {
		mgl.glClearColorx(p0, p1, p2, p3);
	}

	public void glClearDepthf(float p0) {
		mgl.glClearDepthf(p0);
	}

	public void glClearDepthx(int p0) {
		mgl.glClearDepthx(p0);
	}

	public void glClearStencil(int p0) {
		mgl.glClearStencil(p0);
	}

	public void glClientActiveTexture(int p0) {
		mgl.glClientActiveTexture(p0);
	}

	public void glColor4f(float p0, float p1, float p2, float p3) {
		mgl.glColor4f(p0, p1, p2, p3);
	}

	public void glColor4x(int p0, int p1, int p2, int p3) {
		mgl.glColor4x(p0, p1, p2, p3);
	}

	public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) {
		mgl.glColorMask(p0, p1, p2, p3);
	}

	public void glColorPointer(int p0, int p1, int p2, Buffer p3) {
		mgl.glColorPointer(p0, p1, p2, p3);
	}

	public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) {
		mgl.glCompressedTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7);
	}

	public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
		mgl.glCompressedTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8);
	}

	public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
		mgl.glCopyTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7);
	}

	public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
		mgl.glCopyTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7);
	}

	public void glCullFace(int p0) {
		mgl.glCullFace(p0);
	}

	public void glDeleteTextures(int p0, int[] p1, int p2) {
		mgl.glDeleteTextures(p0, p1, p2);
	}

	public void glDeleteTextures(int p0, IntBuffer p1) {
		mgl.glDeleteTextures(p0, p1);
	}

	public void glDepthFunc(int p0) {
		mgl.glDepthFunc(p0);
	}

	public void glDepthMask(boolean p0) {
		mgl.glDepthMask(p0);
	}

	public void glDepthRangef(float p0, float p1) {
		mgl.glDepthRangef(p0, p1);
	}

	public void glDepthRangex(int p0, int p1) {
		mgl.glDepthRangex(p0, p1);
	}

	public void glDisable(int p0) {
		mgl.glDisable(p0);
	}

	public void glDisableClientState(int p0) {
		mgl.glDisableClientState(p0);
	}

	public void glDrawArrays(int p0, int p1, int p2) {
		mgl.glDrawArrays(p0, p1, p2);
	}

	public void glDrawElements(int p0, int p1, int p2, Buffer p3) {
		mgl.glDrawElements(p0, p1, p2, p3);
	}

	public void glEnable(int p0) {
		mgl.glEnable(p0);
	}

	public void glEnableClientState(int p0) {
		mgl.glEnableClientState(p0);
	}

	public void glFinish() {
		mgl.glFinish();
	}

	public void glFlush() {
		mgl.glFlush();
	}

	public void glFogf(int p0, float p1) {
		mgl.glFogf(p0, p1);
	}

	public void glFogfv(int p0, float[] p1, int p2) {
		mgl.glFogfv(p0, p1, p2);
	}

	public void glFogfv(int p0, FloatBuffer p1) {
		mgl.glFogfv(p0, p1);
	}

	public void glFogx(int p0, int p1) {
		mgl.glFogx(p0, p1);
	}

	public void glFogxv(int p0, int[] p1, int p2) {
		mgl.glFogxv(p0, p1, p2);
	}

	public void glFogxv(int p0, IntBuffer p1) {
		mgl.glFogxv(p0, p1);
	}

	public void glFrontFace(int p0) {
		mgl.glFrontFace(p0);
	}

	public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) {
		// The fixed-point frustum is forwarded only and is not mirrored.
		mgl.glFrustumx(p0, p1, p2, p3, p4, p5);
	}

	public void glGenTextures(int p0, int[] p1, int p2) {
		mgl.glGenTextures(p0, p1, p2);
	}

	public void glGenTextures(int p0, IntBuffer p1) {
		mgl.glGenTextures(p0, p1);
	}

	public int glGetError() {
		// Errors from the mirrored calls still show up here, since those calls reach GL too.
		return mgl.glGetError();
	}

	public void glGetIntegerv(int p0, int[] p1, int p2) {
		// A query goes to GL alone and never reads the mirrored arrays.
		mgl.glGetIntegerv(p0, p1, p2);
	}

	public void glGetIntegerv(int p0, IntBuffer p1) {
		mgl.glGetIntegerv(p0, p1);
	}

	public String glGetString(int p0) {
		return mgl.glGetString(p0);
	}

	public void glHint(int p0, int p1) {
		mgl.glHint(p0, p1);
	}

	public void glLightModelf(int p0, float p1) {
		mgl.glLightModelf(p0, p1);
	}

	public void glLightModelfv(int p0, float[] p1, int p2) {
		mgl.glLightModelfv(p0, p1, p2);
	}

	public void glLightModelfv(int p0, FloatBuffer p1) {
		mgl.glLightModelfv(p0, p1);
	}

	public void glLightModelx(int p0, int p1) {
		mgl.glLightModelx(p0, p1);
	}

	public void glLightModelxv(int p0, int[] p1, int p2) {
		mgl.glLightModelxv(p0, p1, p2);
	}

	public void glLightModelxv(int p0, IntBuffer p1) {
		mgl.glLightModelxv(p0, p1);
	}

	public void glLightf(int p0, int p1, float p2) {
		mgl.glLightf(p0, p1, p2);
	}

	public void glLightfv(int p0, int p1, float[] p2, int p3) {
		mgl.glLightfv(p0, p1, p2, p3);
	}

	public void glLightfv(int p0, int p1, FloatBuffer p2) {
		mgl.glLightfv(p0, p1, p2);
	}

	public void glLightx(int p0, int p1, int p2) {
		mgl.glLightx(p0, p1, p2);
	}

	public void glLightxv(int p0, int p1, int[] p2, int p3) {
		mgl.glLightxv(p0, p1, p2, p3);
	}

	public void glLightxv(int p0, int p1, IntBuffer p2) {
		mgl.glLightxv(p0, p1, p2);
	}

	public void glLineWidth(float p0) {
		mgl.glLineWidth(p0);
	}

	public void glLineWidthx(int p0) {
		mgl.glLineWidthx(p0);
	}

	public void glLoadMatrixf(float[] p0, int p1) {
		// Replaces GL's current matrix only; the mirrored copy keeps its old value.
		mgl.glLoadMatrixf(p0, p1);
	}

	public void glLoadMatrixf(FloatBuffer p0) {
		mgl.glLoadMatrixf(p0);
	}

	public void glLoadMatrixx(int[] p0, int p1) {
		// The fixed-point loads are not mirrored either.
		mgl.glLoadMatrixx(p0, p1);
	}

	public void glLoadMatrixx(IntBuffer p0) {
		mgl.glLoadMatrixx(p0);
	}

	public void glLogicOp(int p0) {
		mgl.glLogicOp(p0);
	}

	public void glMaterialf(int p0, int p1, float p2) {
		mgl.glMaterialf(p0, p1, p2);
	}

	public void glMaterialfv(int p0, int p1, float[] p2, int p3) {
		mgl.glMaterialfv(p0, p1, p2, p3);
	}

	public void glMaterialfv(int p0, int p1, FloatBuffer p2) {
		mgl.glMaterialfv(p0, p1, p2);
	}

	public void glMaterialx(int p0, int p1, int p2) {
		mgl.glMaterialx(p0, p1, p2);
	}

	public void glMaterialxv(int p0, int p1, int[] p2, int p3) {
		mgl.glMaterialxv(p0, p1, p2, p3);
	}

	public void glMaterialxv(int p0, int p1, IntBuffer p2) {
		mgl.glMaterialxv(p0, p1, p2);
	}

	public void glMultMatrixf(FloatBuffer p0) {
		// Forwarded without mirroring, unlike the array form of glMultMatrixf above.
		mgl.glMultMatrixf(p0);
	}

	public void glMultMatrixx(int[] p0, int p1) {
		mgl.glMultMatrixx(p0, p1);
	}

	public void glMultMatrixx(IntBuffer p0) {
		mgl.glMultMatrixx(p0);
	}

	public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) {
		mgl.glMultiTexCoord4f(p0, p1, p2, p3, p4);
	}

	public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) {
		mgl.glMultiTexCoord4x(p0, p1, p2, p3, p4);
	}

	public void glNormal3f(float p0, float p1, float p2) {
		mgl.glNormal3f(p0, p1, p2);
	}

	public void glNormal3x(int p0, int p1, int p2) {
		mgl.glNormal3x(p0, p1, p2);
	}

	public void glNormalPointer(int p0, int p1, Buffer p2) {
		mgl.glNormalPointer(p0, p1, p2);
	}

	public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) {
		// The fixed-point ortho is forwarded only, like glFrustumx.
		mgl.glOrthox(p0, p1, p2, p3, p4, p5);
	}

	public void glPixelStorei(int p0, int p1) {
		mgl.glPixelStorei(p0, p1);
	}

	public void glPointSize(float p0) {
		mgl.glPointSize(p0);
	}

	public void glPointSizex(int p0) {
		mgl.glPointSizex(p0);
	}

	public void glPolygonOffset(float p0, float p1) {
		mgl.glPolygonOffset(p0, p1);
	}

	public void glPolygonOffsetx(int p0, int p1) {
		mgl.glPolygonOffsetx(p0, p1);
	}

	public void glPopMatrix() {
		// No matrix stack is kept here. After a push, some mirrored changes and a pop, GL is back
		// at the pushed matrix, while the copy still holds the changes.
		mgl.glPopMatrix();
	}

	public void glPushMatrix() {
		mgl.glPushMatrix();
	}

	public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) {
		mgl.glReadPixels(p0, p1, p2, p3, p4, p5, p6);
	}

	public void glRotatef(float p0, float p1, float p2, float p3) {
		// Rotation is forwarded only, so a glRotatef leaves the copy different from GL's matrix.
		mgl.glRotatef(p0, p1, p2, p3);
	}

	public void glRotatex(int p0, int p1, int p2, int p3) {
		mgl.glRotatex(p0, p1, p2, p3);
	}

	public void glSampleCoverage(float p0, boolean p1) {
		mgl.glSampleCoverage(p0, p1);
	}

	public void glSampleCoveragex(int p0, boolean p1) {
		mgl.glSampleCoveragex(p0, p1);
	}

	public void glScalef(float p0, float p1, float p2) {
		// Scaling is forwarded only, so a glScalef leaves the copy different from GL's matrix.
		mgl.glScalef(p0, p1, p2);
	}

	public void glScalex(int p0, int p1, int p2) {
		mgl.glScalex(p0, p1, p2);
	}

	public void glScissor(int p0, int p1, int p2, int p3) {
		mgl.glScissor(p0, p1, p2, p3);
	}

	public void glShadeModel(int p0) {
		mgl.glShadeModel(p0);
	}

	public void glStencilFunc(int p0, int p1, int p2) {
		mgl.glStencilFunc(p0, p1, p2);
	}

	public void glStencilMask(int p0) {
		mgl.glStencilMask(p0);
	}

	public void glStencilOp(int p0, int p1, int p2) {
		mgl.glStencilOp(p0, p1, p2);
	}

	public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) {
		mgl.glTexCoordPointer(p0, p1, p2, p3);
	}

	public void glTexEnvf(int p0, int p1, float p2) {
		mgl.glTexEnvf(p0, p1, p2);
	}

	public void glTexEnvfv(int p0, int p1, float[] p2, int p3) {
		mgl.glTexEnvfv(p0, p1, p2, p3);
	}

	public void glTexEnvfv(int p0, int p1, FloatBuffer p2) {
		mgl.glTexEnvfv(p0, p1, p2);
	}

	public void glTexEnvx(int p0, int p1, int p2) {
		mgl.glTexEnvx(p0, p1, p2);
	}

	public void glTexEnvxv(int p0, int p1, int[] p2, int p3) {
		mgl.glTexEnvxv(p0, p1, p2, p3);
	}

	public void glTexEnvxv(int p0, int p1, IntBuffer p2) {
		mgl.glTexEnvxv(p0, p1, p2);
	}

	public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
		mgl.glTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8);
	}

	public void glTexParameterf(int p0, int p1, float p2) {
		mgl.glTexParameterf(p0, p1, p2);
	}

	public void glTexParameterx(int p0, int p1, int p2) {
		mgl.glTexParameterx(p0, p1, p2);
	}

	public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
		mgl.glTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8);
	}

	public void glTranslatex(int p0, int p1, int p2) {
		// Forwarded only, like the other fixed-point matrix calls.
		mgl.glTranslatex(p0, p1, p2);
	}

	public void glVertexPointer(int p0, int p1, int p2, Buffer p3) {
		mgl.glVertexPointer(p0, p1, p2, p3);
	}

	public void glViewport(int p0, int p1, int p2, int p3) {
		// The viewport is not recorded here; Projector.setCurrentView takes it separately.
		mgl.glViewport(p0, p1, p2, p3);
	}
}
