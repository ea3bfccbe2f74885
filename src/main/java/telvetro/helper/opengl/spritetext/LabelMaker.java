/*
 * Packs text into one texture and draws it as textured quads in pixel coordinates. The order is
 * initialize once a GL surface exists, then beginAdding, add for each text and endAdding to
 * upload. Every frame then runs beginDrawing, draw for each label and endDrawing. Labels are kept
 * by the index add returns, and beginAdding clears them, so ids from an earlier pass no longer
 * hold.
 */
package telvetro.helper.opengl.spritetext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws text labels into one texture atlas (the strike) and draws them from it as screen-space
 * quads. Labels are added between beginAdding and endAdding, row by row from the top left of the
 * strike, and drawn between beginDrawing and endDrawing with the origin at the bottom left of the
 * view.
 */
public class LabelMaker {
	/**
	 * false gives an alpha-only strike, so the text takes its colour from glColor4f and only its
	 * coverage from the texture.
	 */
	private boolean mFullColor;
	private int mStrikeWidth, mStrikeHeight;
	private int mTextureID = -1;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	/**
	 * The pen position of the next label in strike pixels, and the height of the tallest label on
	 * the current row.
	 */
	private int mU, mV, mLineHeight;
	private ArrayList<Label> mLabels = new ArrayList<Label>();
	/**
	 * One quad of four (x, y) pairs, 8 floats of 4 bytes, refilled by every draw.
	 */
	private FloatBuffer mVertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

	private static class Label {
		float width, height;
		FloatBuffer texCoords;
	}

	public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
		mFullColor = fullColor;
		mStrikeWidth = strikeWidth;
		mStrikeHeight = strikeHeight;
	}

	public void initialize(GL10 gl) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		mTextureID = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		// Nearest for shrinking, linear for enlarging. Clamping stops edge texels from wrapping
		// onto the opposite side.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	/** Frees the texture; initialize makes a new one for the next surface. */
	public void shutdown(GL10 gl) {
		if (mTextureID != -1) {
			gl.glDeleteTextures(1, new int[] { mTextureID }, 0);
			mTextureID = -1;
		}
	}

	public void beginAdding(GL10 gl) {
		mBitmap = Bitmap.createBitmap(mStrikeWidth, mStrikeHeight,
				mFullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		mCanvas = new Canvas(mBitmap);
		// Cleared to zero so that unused parts of the strike are fully transparent.
		mBitmap.eraseColor(0);
		mU = mV = mLineHeight = 0;
		mLabels.clear();
	}

	/** Draws text into the strike and returns its label id, counted from 0 in the order added. */
	public int add(GL10 gl, String text, Paint textPaint) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int width = (int) Math.ceil(textPaint.measureText(text));
		int height = (int) Math.ceil(fm.descent - fm.ascent);
		// Wraps to a new row when the text would pass the right edge. With a 256-wide strike, mU =
		// 200 and width 80 give 280, so the label starts at u = 0, below the tallest label of the
		// row.
		if (mU + width > mStrikeWidth) {
			mU = 0;
			mV += mLineHeight;
			mLineHeight = 0;
		}
		// A label wider than the strike can never fit, and one that would pass the bottom means
		// the strike is full. Both throw before anything is drawn, though a wrap above has already
		// moved the pen.
		if (width > mStrikeWidth || mV + height > mStrikeHeight) {
			throw new IllegalArgumentException("Out of texture space.");
		}
		// drawText takes a baseline, and ascent is negative, so mV - ascent puts the top of the
		// glyphs at row mV.
		mCanvas.drawText(text, mU, mV - fm.ascent, textPaint);

		Label label = new Label();
		label.width = width;
		label.height = height;
		// Converts pixels to texture units: mU = 64 and width 32 in a 256-wide strike give u0 =
		// 0.25 and u1 = 0.375.
		float u0 = (float) mU / mStrikeWidth, u1 = (float) (mU + width) / mStrikeWidth;
		float v0 = (float) mV / mStrikeHeight, v1 = (float) (mV + height) / mStrikeHeight;
		// The strike's top row is texture row 0, so the quad's bottom edge takes v1.
		label.texCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		label.texCoords.put(new float[] { u0, v1, u1, v1, u0, v0, u1, v0 }).position(0);
		mLabels.add(label);

		mU += width;
		mLineHeight = Math.max(mLineHeight, height);
		return mLabels.size() - 1;
	}

	/** Uploads the strike to the texture. */
	public void endAdding(GL10 gl) {
		// Needs initialize first, for mTextureID. Afterwards the bitmap and canvas are gone, so
		// add fails until the next beginAdding.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
		mBitmap.recycle();
		mBitmap = null;
		mCanvas = null;
	}

	public float getWidth(int labelID) {
		return mLabels.get(labelID).width;
	}

	public float getHeight(int labelID) {
		return mLabels.get(labelID).height;
	}

	/** Sets a pixel projection with the origin at the bottom left of the view. */
	public void beginDrawing(GL10 gl, float viewWidth, float viewHeight) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, 0.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Labels are flat overlays. Blending by alpha lets the glyph edges and the transparent
		// parts of the strike show what lies behind.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1f, 1f, 1f, 1f);
	}

	/** Draws the label with its bottom left corner at (x, y). */
	public void draw(GL10 gl, float x, float y, int labelID) {
		Label label = mLabels.get(labelID);
		mVertices.put(new float[] { x, y, x + label.width, y, x, y + label.height,
				x + label.width, y + label.height }).position(0);
		// The caller must have the vertex and texture-coordinate arrays enabled. The vertices run
		// bottom left, bottom right, top left, top right, the same order as the label's texture
		// coordinates, forming a two-triangle strip.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, label.texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void endDrawing(GL10 gl) {
		// Only depth testing is restored; blending, texturing and the pixel projection stay as
		// beginDrawing left them.
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
}
