/*
 * Checks Static's bitmap helpers on a tiny 3 by 2 frame whose two marked corners show where the
 * pixels end up.
 */
package telvetro.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticTest {

	/** A 3 x 2 frame with a red top-left and a blue top-right pixel. */
	private static Bitmap frame() {
		Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		b.setPixel(0, 0, Color.RED);
		b.setPixel(2, 0, Color.BLUE);
		return b;
	}

	/** The saved camera frame turns by the camera's angle, and the mirror's frame is that turn flipped. */
	@Test
	public void rotateAndMirror() {
		// A quarter turn swaps width and height and sends the blue top-right corner to the
		// bottom-right.
		Bitmap turned = Static.rotate(frame(), 90);
		assertEquals(2, turned.getWidth());
		assertEquals(3, turned.getHeight());
		assertEquals(Color.RED, turned.getPixel(1, 0)); // top-left goes to top-right
		assertEquals(Color.BLUE, turned.getPixel(1, 2));

		Bitmap mirrored = Static.mirrorSymmetry(frame());
		assertEquals(2, mirrored.getWidth());
		assertEquals(3, mirrored.getHeight());
		assertEquals(Color.RED, mirrored.getPixel(1, 2)); // the turned frame, flipped top to bottom
		assertEquals(Color.BLUE, mirrored.getPixel(1, 0));

		Bitmap same = frame();
		// A zero angle must give back a bitmap equal to the input.
		assertEquals(same, Static.rotate(same, 0));
	}
}
