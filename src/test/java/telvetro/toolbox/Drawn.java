/*
 * Renders a view into a bitmap of the view's size, at least 1 by 1 so a view that has not been
 * laid out still draws. Texts and copies of paths are recorded instead of being drawn, while every
 * other drawing call reaches the bitmap.
 */
package telvetro.toolbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Draws a view once and keeps the texts and paths it drew. */
public class Drawn extends Canvas {
	public final List<String> texts = new ArrayList<>();
	public final List<Path> paths = new ArrayList<>();
	public final List<Paint> pathPaints = new ArrayList<>();

	public Drawn(View view) {
		super(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
		// Drawing happens in the constructor, so the lists are full when it returns; the field
		// initialisers have already run by this point.
		view.draw(this);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		// Copies the path so that later changes by the view to its own object leave the record as
		// drawn; the paint is kept as given.
		paths.add(new Path(path));
		pathPaints.add(paint);
	}
}
