/*
 * Draws a home screen of three rows of tool icons with OpenGL ES 1.x and reports a tap on a row's
 * front icon through OnIconClickListener. Each row is a turning carousel with its front icon's
 * title centered under it and a category bar above it. Touch events arrive on the UI thread in
 * onTouchEvent and go to the renderer's setDownPoint, setMovePoint and setUpPoint, which start
 * rotations on the three Timer objects. On the GL thread, onDrawFrame calls checkTimer on each
 * Timer to advance its offset angle and front index, then draws icons and labels from them. The
 * renderer relies on GLSurfaceView's callback order: onSurfaceCreated makes textures and labels,
 * onSurfaceChanged builds size-dependent geometry, and only then does onDrawFrame use both.
 */
package telvetro.toolbox.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import telvetro.helper.opengl.spritetext.LabelMaker;
import telvetro.helper.opengl.spritetext.MatrixTrackingGL;
import telvetro.helper.opengl.spritetext.Projector;

public class MainView3D extends GLSurfaceView {
	private final String TAG = this.getClass().getSimpleName();
	private LabelMaker labels;
	/**
	 * Scratch slot that loadImage fills and returns; each call replaces it with a new two-element
	 * array, so the pairs already handed to the renderer stay separate.
	 */
	private FloatBuffer[] fba;
	/**
	 * Direction values passed to Timer.startRotate; checkTimer treats any positive value as a
	 * right swipe, which lowers the offset angle and steps the front index down.
	 */
	private final int ROTATE_RIGHT = 1;
	private final int ROTATE_LEFT = -1;
	/**
	 * Icon counts per row; each row's texture, label and Timer arrays are sized from its count,
	 * and drawIconRow loops over all of them.
	 */
	private int count0 = 10;
	private int count1 = 10;
	private int count2 = 3;
	private int[] cateTex = new int[1];
	private int[] texture0 = new int[count0];
	private int[] texture1 = new int[count1];
	private int[] texture2 = new int[count2];
	/**
	 * Label ids returned by LabelMaker.add; the row arrays are indexed by a Timer's index, so each
	 * must hold one id per icon.
	 */
	private int[] cateLabel = new int[3];
	private int[] label0 = new int[count0];
	private int[] label1 = new int[count1];
	private int[] label2 = new int[count2];
	/**
	 * One Timer per row, shared between the GL thread (checkTimer) and the UI thread (startRotate
	 * and index reads).
	 */
	private Timer tm0 = new Timer(count0);
	private Timer tm1 = new Timer(count1);
	private Timer tm2 = new Timer(count2);
	private float rotateSpeed = 20;
	private MainView3DGlRenderer render;
	private OnIconClickListener mOnIconClickListener;
	
	
	
	/**
	 * The argument is the number of frames one step should take, since offsetUnit becomes
	 * unitAngle divided by it: 10 gives 3.6° per frame on a row of 10 and 12° on the row of 3.
	 */
	public void setRotateSpeed(float rotateSpeed){
		
		tm0.offsetUnit = tm0.unitAngle/rotateSpeed;
		tm1.offsetUnit = tm1.unitAngle/rotateSpeed;
		tm2.offsetUnit = tm2.unitAngle/rotateSpeed;
	}

	/**
	 * A tap reaches the listener from setUpPoint without a null check, so this has to be called
	 * before the user can tap.
	 */
	public void setOnIconClickListener(OnIconClickListener l){
		
		mOnIconClickListener = l;
	}
	/**
	 * Rotation state for one icon row. unitAngle is the angle between neighbours, and checkTimer
	 * moves the offset by offsetUnit each frame. For 10 icons that is 36° per step at 1.8° per
	 * frame, so one step takes 20 frames. The GL thread runs checkTimer while the UI thread
	 * starts rotations and reads index for a click, so those two hold the timer's lock.
	 */
	class Timer {

		/**
		 * direction is the sign of the latest swipe, count the row size used to wrap index, and
		 * touch is true while a one-step rotation is under way.
		 */
		public int direction, count;
		/**
		 * Index of the icon at the front of the row; only checkTimer and init write it, and it is
		 * read on both threads.
		 */
		public volatile int index;
		public boolean touch = false;
		public float unitAngle, offsetUnit;

		/**
		 * With the default divisor of 20, the row of 3 turns 120° per step at 6° per frame.
		 */
		public Timer(int iconNum) {
			unitAngle = 360f / iconNum;
			offsetUnit = unitAngle / 20f;
			count = iconNum;
		}

		/**
		 * Returns the row's new offset from the one the renderer holds, unchanged while touch is
		 * false. A positive direction lowers the offset by offsetUnit until it passes -unitAngle,
		 * then resets it to 0 and moves index down; otherwise it raises it until it passes
		 * unitAngle and moves index up. So each startRotate moves the row one icon, and since the
		 * index change covers the full step, the drawn angle stays roughly continuous across the
		 * reset.
		 */
		public synchronized float checkTimer(float offsetAngle) {
			if (touch)
				if (direction > 0) {
					offsetAngle -= offsetUnit;
					// Strictly less than, so the step ends on the first frame past a full
					// unitAngle; index 0 on a row of 10 then wraps to 9.
					if (offsetAngle < -unitAngle) {
						offsetAngle = 0;
						touch = false;
						index--;
						if (index < 0)
							index = count - 1;
					}
				} else {
					offsetAngle += offsetUnit;
					if (offsetAngle > unitAngle) {
						offsetAngle = 0;
						touch = false;
						index++;
						if (index >= count)
							index = 0;
					}
				}
			return offsetAngle;
		}

		/**
		 * Only sets the flags; the motion happens frame by frame in checkTimer. Calling it again
		 * mid-step reverses the step already under way instead of queuing a second one.
		 */
		public synchronized void startRotate(int dir) {
			touch = true;
			direction = dir;
		}
	}

	/**
	 * The set*Point methods run on the UI thread, the Renderer callbacks on the GL thread.
	 */
	class MainView3DGlRenderer implements Renderer {

		/**
		 * Given the viewport in onSurfaceChanged and the current matrices in onDrawFrame.
		 */
		private Projector mProjector = new Projector();
		private Context mCtx;
		/**
		 * Direct buffers from loadBuffer; axis and grid ones are filled in the constructor, the
		 * icon quads and texture coordinates in onSurfaceChanged because their size depends on the
		 * aspect ratio.
		 */
		private FloatBuffer fbColAxis, fbColGrid, fbVtxAxis, fbVtxGrid, fbVtxIconRow0, fbVtxIconRow1, fbVtxIconRow2, fbTexIcon;
		/**
		 * Rotation offset of each row in degrees, owned by the GL thread and passed through
		 * Timer.checkTimer each frame.
		 */
		private float mOffsetAngle0, mOffsetAngle1, mOffsetAngle2;
		private int lcdW, lcdH;
		private final float FAR_Z = 15f;
		private final float TAN_30 = 0.57735f;
		/**
		 * ratio is width over height; unitPixel is screen pixels per world unit on the z = 0
		 * plane. Both are set in onSurfaceChanged.
		 */
		private float ratio;
		private float unitPixel;
		private Paint labelPaint = new Paint(), cateTitlePaint = new Paint();
		private FloatBuffer[] fbaCatBack0 = new FloatBuffer[2], fbaCatBack1 = new FloatBuffer[2], fbaCatBack2 = new FloatBuffer[2];
		/**
		 * Set on touch-down in a row's center column and cleared by any swipe or touch-up, so only
		 * a press that neither swiped 50 px nor left its row counts as a tap.
		 */
		private boolean down0C, down1C, down2C;
		private float startX, startY;
		/**
		 * Pixels per density-independent pixel, used for text sizes and the category title margin.
		 */
		private float dp;
		public MainView3DGlRenderer(Context context) {
			
			this.mCtx = context;
			// text size depends on the screen width in dp
			DisplayMetrics dm  = getResources().getDisplayMetrics();
			float dpi = dm.densityDpi; 
			float px = dm.widthPixels;
			dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
			// Screen width in dp is pixels times 160 over the density; 1080 px at 480 dpi gives
			// 360 dp, which falls in the 360 band and sets 16 dp text.
			float dps = px * 160f / dpi;
			if(dps >= 800){
				labelPaint.setTextSize(35*dp);
				cateTitlePaint.setTextSize(35*dp);
			}else if(dps >= 600){
				labelPaint.setTextSize(25*dp);
				cateTitlePaint.setTextSize(25*dp);
			}else if(dps >= 400){
				labelPaint.setTextSize(18*dp);
				cateTitlePaint.setTextSize(18*dp);
			}else if(dps >= 360){
				labelPaint.setTextSize(16*dp);
				cateTitlePaint.setTextSize(16*dp);
			}else{
				labelPaint.setTextSize(15*dp);
				cateTitlePaint.setTextSize(15*dp);
			}
			
			labelPaint.setAntiAlias(true);
			labelPaint.setARGB(0xff, 0x61, 0x61, 0x61);

			cateTitlePaint.setAntiAlias(true);
			cateTitlePaint.setARGB(0xff, 0xff, 0xff, 0xff);

			// initialize buffers
			float[] axis = new float[] {
					1f,0f,0f,1f,1f,0f,0f,1f,0f,1f,0f,1f,0f,1f,0f,1f,0f,0f,1f,1f,0f,0f,1f,1f };
			// Four grey vertices; the axis colors above give red, green and blue to the x, y and z
			// lines in order.
			float[] grid = new float[] {
					0.5f, 0.5f, 0.5f, 1f, 0.5f, 0.5f, 0.5f, 1f, 0.5f, 0.5f, 0.5f,
					1f, 0.5f, 0.5f, 0.5f, 1f };
			// Three 10-unit lines from the origin along x, y and z; gridVtx holds one vertical and
			// one horizontal 20-unit line that drawGrid repeats at each whole unit.
			float[] axisVtx = { 0f, 0f, 0f, 10f, 0f, 0f, 0f, 0f, 0f, 0f, 10f, 0f, 0f, 0f,
					0f, 0f, 0f, 10f };
			float[] gridVtx = { 0f, -10f, 0f, 0f, 10f, 0f, -10f, 0f, 0f, 10f, 0f, 0f };

			fbColAxis = loadBuffer(axis);
			fbColGrid = loadBuffer(grid);
			fbVtxAxis = loadBuffer(axisVtx);
			fbVtxGrid = loadBuffer(gridVtx);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.i(TAG, "onSurfaceCreated()");
			gl.glDisable(GL10.GL_DITHER);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
			// Light grey background; the fog color below uses the same RGB, so fogged icons blend
			// into it.
			gl.glClearColor(0.9296875f, 0.9296875f, 0.9296875f, 1);
			// Depth testing with LEQUAL sorts the carousel icons by distance; drawImage switches
			// it off for the flat bars and back on.
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			// bind texture
			gl.glGenTextures(count0, texture0, 0);
			gl.glGenTextures(count1, texture1, 0);
			gl.glGenTextures(count2, texture2, 0);
			// Texture names are generated in one call per row and filled by bindTexture below in
			// row order.
			gl.glGenTextures(1, cateTex, 0);
			Resources r = mCtx.getResources();
			bindTexture(gl, texture0[0], r, R.drawable.ic_mobile_compass);
			bindTexture(gl, texture0[1], r, R.drawable.ic_mobile_leveler);
			bindTexture(gl, texture0[2], r, R.drawable.ic_mobile_measure);
			bindTexture(gl, texture0[3], r, R.drawable.ic_mobile_protractor);
			bindTexture(gl, texture0[4], r, R.drawable.ic_mobile_vibrometer);
			bindTexture(gl, texture0[5], r, R.drawable.ic_mobile_mag);
			bindTexture(gl, texture0[6], r, R.drawable.ic_mobile_altimeter);
			bindTexture(gl, texture0[8], r, R.drawable.ic_mobile_heartrate);
			bindTexture(gl, texture0[9], r, R.drawable.ic_mobile_decibel);
			
			bindTexture(gl, texture1[0], r, R.drawable.ic_mobile_flash);
			bindTexture(gl, texture1[1], r, R.drawable.ic_mobile_converter);
			bindTexture(gl, texture1[2], r, R.drawable.ic_mobile_magnifier);
			bindTexture(gl, texture1[3], r, R.drawable.ic_mobile_calculator);
			bindTexture(gl, texture1[4], r, R.drawable.ic_mobile_abacus);
			bindTexture(gl, texture1[5], r, R.drawable.ic_mobile_counter);
			bindTexture(gl, texture1[6], r, R.drawable.ic_mobile_score);
			bindTexture(gl, texture1[7], r, R.drawable.ic_mobile_roulette);
			bindTexture(gl, texture1[8], r, R.drawable.ic_mobile_mirror);
			bindTexture(gl, texture1[9], r, R.drawable.ic_mobile_tuner);
			
			bindTexture(gl, texture2[0], r, R.drawable.ic_mobile_stopwatch);
			bindTexture(gl, texture2[1], r, R.drawable.ic_mobile_timer);
			bindTexture(gl, texture2[2], r, R.drawable.ic_mobile_metronome);
			bindTexture(gl, cateTex[0], r, R.drawable.category_title_tex);
			
			
			// When the surface is recreated, the existing LabelMaker is shut down and initialized
			// again on the new context instead of being replaced.
			if (labels != null) {
				labels.shutdown(gl);
			} else {
				labels = new LabelMaker(true, 2048, 2048);
			}
			//init labelMaker
			labels.initialize(gl);
			// All labels are added between beginAdding and endAdding: one per icon in texture
			// order, then the three category titles.
			labels.beginAdding(gl);
			label0[0] = labels.add(gl, r.getString(R.string.compass_icon_title), labelPaint);
			label0[1] = labels.add(gl, r.getString(R.string.leveler_icon_title), labelPaint);
			label0[2] = labels.add(gl, r.getString(R.string.measure_icon_title), labelPaint);
			label0[3] = labels.add(gl, r.getString(R.string.protractor_icon_title), labelPaint);
			label0[4] = labels.add(gl, r.getString(R.string.vibrometer_icon_title), labelPaint);
			label0[5] = labels.add(gl, r.getString(R.string.mag_detector_icon_title), labelPaint);
			label0[6] = labels.add(gl, r.getString(R.string.altimeter_icon_title), labelPaint);
			label0[7] = labels.add(gl, r.getString(R.string.tracker_icon_title), labelPaint);
			label0[8] = labels.add(gl, r.getString(R.string.heartrate_icon_title), labelPaint);
			label0[9] = labels.add(gl, r.getString(R.string.decibel_icon_title), labelPaint);
			
			label1[0] = labels.add(gl, r.getString(R.string.flash_icon_title), labelPaint);
			label1[1] = labels.add(gl, r.getString(R.string.converter_icon_title), labelPaint);
			label1[2] = labels.add(gl, r.getString(R.string.magnifier_icon_title), labelPaint);
			label1[3] = labels.add(gl, r.getString(R.string.calculator_icon_title), labelPaint);
			label1[4] = labels.add(gl, r.getString(R.string.abacus_icon_title), labelPaint);
			label1[5] = labels.add(gl, r.getString(R.string.counter_icon_title), labelPaint);
			label1[6] = labels.add(gl, r.getString(R.string.score_icon_title), labelPaint);
			label1[7] = labels.add(gl, r.getString(R.string.roulette_icon_title), labelPaint);
			label1[8] = labels.add(gl, r.getString(R.string.mirror_icon_title), labelPaint);
			label1[9] = labels.add(gl, r.getString(R.string.tuner_icon_title), labelPaint);
			
			label2[0] = labels.add(gl, r.getString(R.string.stopwatch_icon_title), labelPaint);
			label2[1] = labels.add(gl, r.getString(R.string.timer_icon_title), labelPaint);
			label2[2] = labels.add(gl, r.getString(R.string.metronome_icon_title), labelPaint);
			
			cateLabel[0] = labels.add(gl, r.getString(R.string.main_act_tv_title_measuring_tools), cateTitlePaint);
			cateLabel[1] = labels.add(gl, r.getString(R.string.main_act_tv_title_utility_tools), cateTitlePaint);
			cateLabel[2] = labels.add(gl, r.getString(R.string.main_act_tv_title_time_tools), cateTitlePaint);
			labels.endAdding(gl);

			// set fog
			gl.glEnable(GL10.GL_FOG);
			// Linear fog; onDrawFrame enables it again before the icons and disables it before the
			// bars and labels, so only icons are fogged.
			gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
			gl.glFogfv(GL10.GL_FOG_COLOR, new float[] { 0.9296875f, 0.9296875f,
					0.9296875f, 0.3f }, 0);
			gl.glHint(GL10.GL_FOG_HINT, GL10.GL_NICEST);
			gl.glFogf(GL10.GL_FOG_START, 7.0f);
			gl.glFogf(GL10.GL_FOG_END, -2f);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.i(TAG, "onSurfaceChanged()");
			 lcdW = width;
			 lcdH = height;
			
			 ratio = (float) lcdW / lcdH;
			 // 17.320501 is 2 * FAR_Z * TAN_30, the world height visible on the z = 0 plane with a
			 // 60° field of view from z = 15. This gives pixels per world unit there, about 110.9
			 // on a 1920 px tall screen.
			 unitPixel = lcdH / 17.320501f;
			
			 Log.d(TAG,"lcdW = "+lcdW+"   lcdH = "+lcdH+"   lcd ratio = "+((
			 float )lcdW )/lcdH);
			
			 // Half the side of each square icon quad: a 1080 by 1920 screen gives 0.5625 - 0.1 =
			 // 0.4625, so icons are about 0.93 units wide.
			 float startMark = ratio - 0.1f;
			 float row0Height = 4.8f;
			 float row1Height = 0.4f;
			 float row2Height = -4.1f;
			 // Each row quad is two triangles of six vertices centered at x = 0 and the row's
			 // height; drawIconRow moves it around the carousel with glTranslatef.
			 fbVtxIconRow0 = loadBuffer(new float[] { 0f - startMark, row0Height -
			 startMark, 0f,
			 0f + startMark, row0Height - startMark, 0f,
			 0f - startMark, row0Height + startMark, 0f,
			 0f + startMark, row0Height - startMark, 0f,
			 0f + startMark, row0Height + startMark, 0f,
			 0f - startMark, row0Height + startMark, 0f, });
			 fbVtxIconRow1 = loadBuffer(new float[] { 0f - startMark, row1Height -
			 startMark, 0f,
			 0f + startMark, row1Height - startMark, 0f,
			 0f - startMark, row1Height + startMark, 0f,
			 0f + startMark, row1Height - startMark, 0f,
			 0f + startMark, row1Height + startMark, 0f,
			 0f - startMark, row1Height + startMark, 0f, });
			 fbVtxIconRow2 = loadBuffer(new float[] { 0f - startMark, row2Height -
			 startMark, 0f,
			 0f + startMark, row2Height - startMark, 0f,
			 0f - startMark, row2Height + startMark, 0f,
			 0f + startMark, row2Height - startMark, 0f,
			 0f + startMark, row2Height + startMark, 0f,
			 0f - startMark, row2Height + startMark, 0f, });
			 // t is 1 at the quad's bottom vertices and 0 at its top because the uploaded bitmap's
			 // first row is its top; this keeps icons upright.
			 fbTexIcon = loadBuffer(new float[] { 0f,1f, 1f,1f, 0f,0f, 1f,1f, 1f,0f,
			 0f,0f });
			
			 // Three full-width bars, unitPixel tall, at the top edge of each screen third in
			 // top-left pixel coordinates, each using the whole category texture.
			 fbaCatBack0 = loadImage(0, 0, lcdW, unitPixel, 0f, 0f, 1f, 1f, 1f);
			
			 fbaCatBack1 = loadImage(0, lcdH/3f, lcdW, unitPixel, 0f, 0f, 1f, 1f, 1f);
			
			 fbaCatBack2 = loadImage(0, 2*lcdH/3f, lcdW, unitPixel, 0f, 0f, 1f, 1f, 1f);
			
			gl.glViewport(0, 0, lcdW, lcdH);
			mProjector.setCurrentView(0, 0, lcdW, lcdH);

		}

		/**
		 * Advances the timers, draws the icons in 3D with depth and fog, then the bars and labels
		 * flat on top. The perspective is rebuilt every frame because drawImage leaves an
		 * orthographic projection behind.
		 */
		@Override
		public void onDrawFrame(GL10 gl) {
			// check and draw circle planar icons
			mOffsetAngle0 = tm0.checkTimer(mOffsetAngle0);
			mOffsetAngle1 = tm1.checkTimer(mOffsetAngle1);
			mOffsetAngle2 = tm2.checkTimer(mOffsetAngle2);

			// texture environment for the icon bitmaps
			gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// set 3D projector
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// The camera from gluLookAt is multiplied into the projection matrix, so drawIconRow
			// and drawImage can reset the modelview with glLoadIdentity without losing it.
			GLU.gluPerspective(gl, 60, ratio, 1, 40f);
			GLU.gluLookAt(gl, 0, 0, FAR_Z, 0, 0, 0, 0, 1, 0);
			
			// switch back to the model view matrix
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			
			// alpha blending for the icon bitmaps
			gl.glEnable(GL10.GL_BLEND);
			// Alpha blending lets transparent pixels of icons, bars and labels show what lies
			// behind.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// draw icons
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// All icon quads share these coordinates; drawImage points the array elsewhere, so it
			// is set again each frame.
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fbTexIcon);

			gl.glEnable(GL10.GL_FOG);
			gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);

			// The fourth argument sets y = headScale * cos(angle), so the front icon sits
			// headScale from the row's height and the back one the same distance the other way.
			drawIconRow(gl, fbVtxIconRow0, count0, -1.86f, tm0.index, mOffsetAngle0, texture0);
			drawIconRow(gl, fbVtxIconRow1, count1, -0.51f, tm1.index, mOffsetAngle1, texture1);
			drawIconRow(gl, fbVtxIconRow2, count2, 0.9f, tm2.index, mOffsetAngle2, texture2);
			    		
			// draw labels
			gl.glDisable(GL10.GL_FOG);
			// draw labels background
			drawImage(gl, fbaCatBack0, cateTex[0]);
			drawImage(gl, fbaCatBack1, cateTex[0]);
			drawImage(gl, fbaCatBack2, cateTex[0]);
			// draw labels images
			mProjector.getCurrentProjection(gl);
			mProjector.getCurrentModelView(gl);
			labels.beginDrawing(gl, lcdW, lcdH);
			// Label positions use a bottom-left origin: row 0, the top third on screen, gets y =
			// 2H/3 + H/36. With H = 1920 that is 1280 + 53.3.
			float sy0 = 2*(lcdH/3f)+(lcdH/3f)/12.0f;
			float sy1 = 1*(lcdH/3f)+(lcdH/3f)/12.0f;
			float sy2 = 0*(lcdH/3f)+(lcdH/3f)/12.0f;
			// Each row shows only its front icon's title, centered by halving the screen width
			// minus the label width.
			labels.draw(gl, ((float) lcdW - labels.getWidth(label0[tm0.index])) * 0.5f, sy0, label0[tm0.index]);
			labels.draw(gl, ((float) lcdW - labels.getWidth(label1[tm1.index])) * 0.5f, sy1, label1[tm1.index]);
			labels.draw(gl, ((float) lcdW - labels.getWidth(label2[tm2.index])) * 0.5f, sy2, label2[tm2.index]);
			
			// The bar covers the top unitPixel of its third, which bottom-up is y from H -
			// unitPixel to H; putting the label's bottom at H - (h + unitPixel)/2 centers a label
			// of height h in it, 10 dp from the left edge.
			labels.draw(gl, 10f*dp, 3f*(float)lcdH/3f - (labels.getHeight(cateLabel[0])+unitPixel)/2f, cateLabel[0]);
			labels.draw(gl, 10f*dp, 2f*(float)lcdH/3f - (labels.getHeight(cateLabel[1])+unitPixel)/2f, cateLabel[1]);
			labels.draw(gl, 10f*dp, 1f*(float)lcdH/3f - (labels.getHeight(cateLabel[2])+unitPixel)/2f, cateLabel[2]);
			labels.endDrawing(gl);

			// Blending and texturing are enabled again at the start of the next frame.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_BLEND);
		}

		private void drawAxis(GL10 gl) {

			gl.glColorPointer(4, GL10.GL_FLOAT, 0, fbColAxis);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fbVtxAxis);
			gl.glLineWidth(10f);
			gl.glLoadIdentity();
			gl.glDrawArrays(GL10.GL_LINES, 0, 6);

			gl.glColor4f(1f, 1f, 1f, 1f);
		}

		private void drawGrid(GL10 gl) {
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, fbColGrid);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fbVtxGrid);
			gl.glLineWidth(1.0f);
			// Each pass draws the vertical line shifted to x = i and the horizontal one to y = i,
			// giving 21 lines each way.
			for (float i = -10; i <= 10; i++) {
				gl.glLoadIdentity();
				gl.glTranslatef(i, 0, 0);
				gl.glDrawArrays(GL10.GL_LINES, 0, 2);
				gl.glLoadIdentity();
				gl.glTranslatef(0, i, 0);
				gl.glDrawArrays(GL10.GL_LINES, 2, 2);
			}
			gl.glColor4f(1f, 1f, 1f, 1f);
		}

		/**
		 * Places the icons of one row on a circle of radius 3.5 (x = r*sin(q),
		 * z = r*cos(q) + r), turned by the row's index and offset angle.
		 */
		private void drawIconRow(GL10 gl, FloatBuffer fb, int count,
				float headScale, int index, float offsetAngle, int[] texture) {

			// One quad per icon at equal angles; i is the texture slot, and subtracting the front
			// index puts that icon at angle 0.
			float angleUnit = 360f / count;
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);

			for (int i = 0; i < count; i++) {

				// With count 10, index 2 and offset 0, icon 2 gets 0°, so x = 0 and z = 7, nearest
				// the camera at z = 15; icon 3 at 36° has x ≈ 2.06, z ≈ 6.33; icon 7 at 180° sits
				// at the back, z = 0.
				double ang = (i - index) * angleUnit;
				float x = 3.5f * (float) Math.sin(Math.toRadians(ang - offsetAngle));
				float y = headScale * (float) Math.cos(Math.toRadians(ang- offsetAngle));
				float z = 3.5f * (float) Math.cos(Math.toRadians(ang- offsetAngle))+ 3.5f;

				gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[i]);

				gl.glLoadIdentity();
				gl.glTranslatef(x, y, z);

				// Drawn as a fan from the first corner, the six vertices still cover the whole
				// square.
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 6);
			}

		}
		
		/**
		 * Draws one textured rectangle from a loadImage pair in screen pixels; the orthographic
		 * projection runs 0 to lcdW left to right and 0 at the top to lcdH at the bottom, matching
		 * loadImage's coordinates.
		 */
		private void drawImage(GL10 gl, FloatBuffer[] fba,int texID) {
			//set 2D projector with the origin in the top left corner
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0, lcdW, lcdH, 0,0,1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			// With depth testing off the bar covers any icon behind it; it is switched back on for
			// the next frame's icons.
			gl.glDisable(GL10.GL_DEPTH_TEST);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fba[1]);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fba[0]);
			// Four vertices as a strip in loadImage's order: bottom-left, bottom-right, top-left,
			// top-right.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			gl.glEnable(GL10.GL_DEPTH_TEST);
		}

		/**
		 * GL client arrays need direct buffers in native byte order, 4 bytes per float; the
		 * position is reset to 0 so GL reads from the first value.
		 */
		private FloatBuffer loadBuffer(float[] fa) {
			FloatBuffer fb = ByteBuffer.allocateDirect(fa.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			fb.put(fa).position(0);
			return fb;
		}
		
		/**
		 * Builds vertex and texture-coordinate buffers for a rectangle at (x, y) of size w by h in
		 * pixels. Texture coordinates are the sub-rectangle (tx, ty, tw, th) divided by ts, so (0,
		 * 0, 1, 1, 1) maps the whole texture.
		 */
		private FloatBuffer[] loadImage(float x, float y, float w, float h
				, float tx, float ty, float tw, float th , float ts){
			float[] f;
			fba = new FloatBuffer[2];
			// y + h is the lower edge in top-left coordinates, so the first two vertices are the
			// bottom corners and get the larger t.
			f = new float[]{x,y+h,x+w,y+h,x,y,x+w,y};
			fba[0] = loadBuffer(f);
			f = new float[]{tx/ts,(ty+th)/ts,(tx+tw)/ts,(ty+th)/ts,tx/ts,ty/ts,(tx+tw)/ts,ty/ts};
			fba[1] = loadBuffer(f);
			return fba;
		}

		/**
		 * Linear minification is set because no mipmaps are uploaded; a mipmap filter would leave
		 * the texture incomplete.
		 */
		private void bindTexture(GL10 gl, int texID, Resources r, int resID) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			InputStream is = r.openRawResource(resID);
			Bitmap b = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
			// GL keeps its own copy after texImage2D, so the bitmap can be recycled at once.
			b.recycle();
		}

		/**
		 * On a 1080 px wide screen the center column spans x from 378 to 702. A press there marks
		 * its row as a tap candidate; the start point is stored either way for swipe detection.
		 */
		public void setDownPoint(float x, float y) {
			if(3.5f*lcdW/10f < x && 6.5f*lcdW/10f > x){
				if(1*lcdH/3f > y){
					down0C = true;
				}else if(2*lcdH/3f > y){
					down1C = true;
				}else{
					down2C = true;
				}
			}
			startX = x;
			startY = y;
		}

		public void setMovePoint(float x, float y) {
			float touchRotate = x - startX;
			// Past 50 raw pixels sideways, the row under the start point turns one step in the
			// swipe's direction. Resetting the start point makes each further 50 px start another
			// step, and clearing the flags turns the gesture from a tap into a swipe.
			if(Math.abs(touchRotate) > 50){
				if(1*lcdH/3f > startY){
					if(touchRotate > 0)
						tm0.startRotate(ROTATE_RIGHT);
					else
						tm0.startRotate(ROTATE_LEFT);
				}else if(2*lcdH/3f > startY){
					if(touchRotate > 0)
						tm1.startRotate(ROTATE_RIGHT);
					else
						tm1.startRotate(ROTATE_LEFT);
				}else{
					if(touchRotate > 0)
						tm2.startRotate(ROTATE_RIGHT);
					else
						tm2.startRotate(ROTATE_LEFT);
				}
				startX = x;
				startY = y;
				down0C = down1C = down2C = false;
			}
			
		}

		/**
		 * A tap counts only if the finger lifts in the center column of the row whose flag was set
		 * on touch-down; the listener gets the row, 0 to 2 from the top, and that row's front
		 * index.
		 */
		public void setUpPoint(float x, float y) {
			int row = -1;
			if(3.5f*lcdW/10f < x && 6.5f*lcdW/10f > x){
				if(1*lcdH/3f > y){
					if(down0C)row = 0;
				}else if(2*lcdH/3f > y){
					if(down1C)row = 1;
				}else{
					if(down2C)row = 2;
				}
			}
			// Flags are cleared before the callback so no later gesture can reuse them.
			down0C = down1C = down2C = false;
			switch(row){
			case 0:
				mOnIconClickListener.onIconClickListener(row, tm0.index);
				break;
			case 1:
				mOnIconClickListener.onIconClickListener(row, tm1.index);
				break;
			case 2:
				mOnIconClickListener.onIconClickListener(row, tm2.index);
				break;
			}
		}

	}

	public interface OnIconClickListener{

		/**
		 * Called with the row, 0 top to 2 bottom, and the tapped front icon's index within it.
		 */
		void onIconClickListener(int row, int index);
	}

	
	public MainView3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MainView3D(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		// Every GL object the renderer receives is the one returned by this wrapper.
		this.setGLWrapper(new GLWrapper() {

			@Override
			public GL wrap(GL gl) {
				return new MatrixTrackingGL(gl);
			}
		});

		// The renderer must exist before onTouchEvent runs, since every touch is passed to it.
		render = new MainView3DGlRenderer(ctx);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setRenderer(render);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Restores the front icon of each row from preferences. Each value must be below that
		// row's count (10, 10 or 3).
		tm0.index = pref.getInt("pref_main_3d_1st_row_index", 0);
		tm1.index = pref.getInt("pref_main_3d_2nd_row_index", 0);
		tm2.index = pref.getInt("pref_main_3d_3rd_row_index", 0);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent e){
		
		// getAction is compared unmasked, so a second finger's pointer-down and pointer-up match
		// no case; returning true for every event keeps moves and ups coming after a down.
		switch(e.getAction()){
		
	        case MotionEvent.ACTION_DOWN:
	            render.setDownPoint(e.getX(),e.getY());
	            break;

	        case MotionEvent.ACTION_MOVE:
	            render.setMovePoint(e.getX(),e.getY());
	            break;

	        case MotionEvent.ACTION_UP:
	            render.setUpPoint(e.getX(),e.getY());
	            break;
		}
		
		return true;
	}

}
