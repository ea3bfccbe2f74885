/*
 * Runs the sprite-text helpers against GLHost.NO_OP_GL: MatrixTrackingGL must track the
 * fixed-function matrix calls separately for each mode, and LabelMaker must size and number labels
 * from the paint's own metrics. Expected matrices come from android.opengl.Matrix, so the checks
 * need no real GL context.
 */
package telvetro.helper.opengl.spritetext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Paint;
import android.opengl.GLU;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import telvetro.toolbox.GLHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTextTest {

	/** Each matrix mode keeps its own matrix, built as GL multiplies: GLU's perspective and look-at on one, translations on the other. */
	@Test
	public void tracksProjectionAndModelViewApart() {
		MatrixTrackingGL gl = new MatrixTrackingGL(GLHost.NO_OP_GL);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// GLU multiplies perspective and then look-at onto the current projection matrix, so the
		// expected matrix is perspective times look-at.
		GLU.gluPerspective(gl, 60, 0.5f, 1, 40f);
		GLU.gluLookAt(gl, 0, 0, 15, 0, 0, 0, 0, 1, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(1, 2, 3);
		// An orthographic call made in model-view mode must multiply onto model-view, which shows
		// the tracking follows the current mode and not the kind of call.
		gl.glOrthof(0, 100, 0, 200, 0, 1);

		float[] persp = new float[16], look = new float[16], proj = new float[16];
		Matrix.perspectiveM(persp, 0, 60, 0.5f, 1, 40f);
		Matrix.setLookAtM(look, 0, 0, 0, 15, 0, 0, 0, 0, 1, 0);
		Matrix.multiplyMM(proj, 0, persp, 0, look, 0);
		float[] trans = new float[16], ortho = new float[16], modelView = new float[16];
		Matrix.setIdentityM(trans, 0);
		Matrix.translateM(trans, 0, 1, 2, 3);
		Matrix.orthoM(ortho, 0, 0, 100, 0, 200, 0, 1);
		// Right-multiplying matches GL's order, in which the later call's matrix acts on vertices
		// first.
		Matrix.multiplyMM(modelView, 0, trans, 0, ortho, 0);

		float[] got = new float[16];
		gl.getMatrix(got, 0);
		// getMatrix reads the current mode's matrix, model-view here, within 1e-5 to allow for
		// rounding.
		assertArrayEquals(modelView, got, 1e-5f);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.getMatrix(got, 0);
		assertArrayEquals(proj, got, 1e-5f);
	}

	/** Labels take the text's measured size, ids count from 0, and text wider than the strike is refused. */
	@Test
	public void labelSizes() {
		// A 256 by 64 strike, which the 200-character string below must overflow.
		LabelMaker labels = new LabelMaker(true, 256, 64);
		Paint paint = new Paint();
		paint.setTextSize(20);
		// initialize and beginAdding must come before add, and endAdding closes the batch.
		labels.initialize(GLHost.NO_OP_GL);
		labels.beginAdding(GLHost.NO_OP_GL);
		assertEquals(0, labels.add(GLHost.NO_OP_GL, "Compass", paint));
		assertEquals(1, labels.add(GLHost.NO_OP_GL, "Unit Converter", paint));
		assertEquals(Math.ceil(paint.measureText("Unit Converter")), labels.getWidth(1), 0);
		Paint.FontMetrics fm = paint.getFontMetrics();
		assertEquals(Math.ceil(fm.descent - fm.ascent), labels.getHeight(0), 0);
		// Two hundred characters at 20 px are far wider than 256 px, so add must refuse them with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> labels.add(GLHost.NO_OP_GL, "x".repeat(200), paint));
		labels.endAdding(GLHost.NO_OP_GL);
	}
}
