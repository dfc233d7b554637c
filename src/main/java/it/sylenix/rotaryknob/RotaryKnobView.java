/*
 * Shows a knob image that the user turns by dragging around its center, snapping to a fixed number
 * of items (6 by default). The touch listener turns each finger position into an angle, adds the
 * change to an accumulated rotation and, while dragging, snaps to three positions per item,
 * reporting the hovered item and playing a move sound. On release it snaps to whole items, reports
 * the selection and plays a click. onDraw rotates the canvas from the stored snap index.
 * initialize runs from the two-argument constructor and on every size change.
 */
package it.sylenix.rotaryknob;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import it.sylenix.photographerlibrary.R;

public class RotaryKnobView extends ImageView {

	
	// Sound Pool data
	private static SoundPool soundPool;
	private static int moveSoundId;
	private static int clickSoundId;

	/*
	 * Change this to show the rotary knob with other steps items
	 */
	private float steps = 6;
	
	/**
	 * Snap positions per turn now in use: steps when idle or released, steps*3 while dragging (6
	 * items give 18 positions of 20°).
	 */
	private float stepsTemp = steps;


	/**
	 * Set in onSizeChanged; getTheta and onDraw rotate about half of these.
	 */
	private int width;
	private int height;
	private boolean selected = false;

	// The initial step: TOP: 0 and clockwise
	private int actualStep = 0;

	private float angle = 0;
	/**
	 * Rotation of the last draw; a drag plays the move sound only when its snapped preview differs
	 * from it.
	 */
	private float angle_old = 0;
	private float theta_old = 0;
	/**
	 * Accumulated rotation in degrees, never wrapped, so it can pass 360 or go negative.
	 */
	private float absoluteAngle = 0;
	private int absoluteAngleDecimalsNear = 0;
	/**
	 * absoluteAngle in units of 360/stepsTemp; onDraw draws from this, not from absoluteAngle.
	 */
	private int absoluteAngleDecimals = 0;
	private RotaryKnobListener listener;

	public interface RotaryKnobListener {
		void onKnobChanged(float arg, float degree);

		void onKnobItemSelected(int index);
		
		void onKnobItemOver(int index);

	}

	public RotaryKnobView(Context context) {
		super(context);

	}

	public RotaryKnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public RotaryKnobView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	// Register the listener from the current activity/fragment
	public void setKnobListener(RotaryKnobListener l) {
		listener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		initialize();
	}

	// Angle in degrees (0..360) of the point relative to the view center
	private float getTheta(float x, float y) {
		float sx = x - (width / 2.0f);
		float sy = y - (height / 2.0f);

		float length = (float) Math.sqrt(sx * sx + sy * sy);
		float nx = sx / length;
		float ny = sy / length;
		// Screen y grows downward, so angles grow clockwise: right is 0, bottom 90, top 270 (a
		// point straight above gives atan2(-1,0) = -90, then 270).
		float theta = (float) Math.atan2(ny, nx);

		final float rad2deg = (float) (180.0 / Math.PI);
		float thetaDeg = theta * rad2deg;

		return (thetaDeg < 0) ? thetaDeg + 360 : thetaDeg;
	}

	// Set here the resource of the image
	public void initialize() {
		// Init the soundpool
		initSoundPoolIfNecessary(getContext());
		// Add the image of the rotary knob
		setImageResource(R.drawable.camera_rotary);
		// Build the OnTouchListener that handle rotation and notifications
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int actionCode = action & MotionEvent.ACTION_MASK;
				if (actionCode == MotionEvent.ACTION_DOWN) {
					float x = event.getX(0);
					float y = event.getY(0);
					// A press only records the start angle, so the knob turns by finger movement,
					// not by where it lands.
					theta_old = getTheta(x, y);
				} else if (actionCode == MotionEvent.ACTION_MOVE
						|| actionCode == MotionEvent.ACTION_UP) {
					invalidate();
					float x = event.getX(0);
					float y = event.getY(0);

					float theta = getTheta(x, y);
					float delta_theta = theta - theta_old;
					theta_old = theta;
					angle = theta - 270;
					absoluteAngle += delta_theta;

					// Shadows the field, but calculateActualStep still updates the field.
					int actualStep = 0;

					if(actionCode == MotionEvent.ACTION_UP){
						stepsTemp = steps;
						selected = true;
					}
					else{
						selected = false;
						stepsTemp = steps*3;
					}
					
					// Dragging with 6 items: 360/18 = 20°, so absoluteAngle 47 gives round(2.35) =
					// 2.
					absoluteAngleDecimals = Math.round(absoluteAngle
							/ (360f / stepsTemp));
					
					if (selected) {
						// On release 360/6 = 60°: absoluteAngle 100 gives index 2, so
						// absoluteAngle becomes 120 and the next drag starts from an item
						// boundary.
						absoluteAngle = Math.round(absoluteAngleDecimals
								* (360f / stepsTemp));
						actualStep = calculateActualStep(absoluteAngle);
						
						notifyOnKnobSelected(actualStep);
						playSound(clickSoundId);
					} else {
						// Preview only; absoluteAngle keeps its unsnapped value. Index 2 gives
						// 40°, which calculateActualStep maps to round(0.67) = item 1.
						float angleTemp = Math.round(absoluteAngleDecimals
								* (360f / stepsTemp));
						actualStep = calculateActualStep(angleTemp);
						notifyOnKnobOver(actualStep);
						if(angleTemp != angle_old)
							playSound(moveSoundId);
					}

					// (theta + 90) % 360 measures clockwise from the top: top 270 gives 0, right 0
					// gives 90.
					notifyOnKnobChanged(delta_theta, (theta + 90) % 360);
				}

				// Consuming every event keeps move and up events coming to this listener.
				return true;
			}

		});
	}

	/**
	 * Maps an angle to an item index, wrapping an angle that rounds to a full turn back to 0, and
	 * also stores it in the field returned by getActualStep().
	 */
	private int calculateActualStep(float angle) {
		float tempActualStep;
		tempActualStep = angle % 360;
		if (tempActualStep < 0)
			tempActualStep += 360;
		// Example with 6 items: -60 becomes 300, giving item 5; 350 rounds to 6, and % 6 wraps it
		// to 0.
		actualStep = Math.abs(Math.round(tempActualStep
				/ (360f / steps))) % (int) steps;
		return actualStep;
	}

	private float calculateActualAngle(float step) {
		// Inverse of the item mapping: step 2 of 6 gives 120°.
		float angle = step / steps * 360;
		return angle;
	}

	@Override
	protected void onDraw(Canvas c) {
		angle = Math.round(absoluteAngleDecimals
				* (360f / stepsTemp));
		// Rotating before super.onDraw turns the whole image about the view center.
		c.rotate(angle, width / 2, height / 2);
		angle_old = angle;
		super.onDraw(c);
	}

	/**
	 * Loads the sound pool.
	 */
	private void initSoundPoolIfNecessary(Context context) {
		// Skipped in the layout editor; the static null check loads sounds once per process.
		if (soundPool == null && !isInEditMode()) {
			soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
			clickSoundId = soundPool.load(context, R.raw.buttonclick, 1);
			moveSoundId = soundPool.load(context, R.raw.moverotary, 2);
		}
	}

	/**
	 * Notify the sound pool to play a loaded resource.
	 */
	private void playSound(final int soundId) {
		// join blocks the calling thread until play returns.
		Thread thr = new Thread() {
			public void run() {
				soundPool.play(soundId, 0.4f, 0.4f, 0, 0, 1);
			}
		};

		thr.start();
		try {
			thr.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void notifyOnKnobChanged(final float arg, final float angle) {
		if (listener != null) {
			listener.onKnobChanged(arg, angle);
		}
	}
	
	private void notifyOnKnobSelected(final int step) {
		if (listener != null) {
			listener.onKnobItemSelected(step);
		}
	}
	
	private void notifyOnKnobOver(final int step) {
		if (listener != null) {
			listener.onKnobItemOver(step);
		}
	}
	
	// Get selected items (0...n-1)
	public int getActualStep() {
		// Also changes while dragging, since hovering updates it through calculateActualStep.
		return actualStep;
	}

	// Set rotary step
	public void setActualStep(int step) {
		// Resets to whole-item snapping: step 3 of 6 gives absoluteAngle 180 and index 3, so the
		// redraw turns 180°.
		stepsTemp = steps;
		actualStep = step;
		absoluteAngle = calculateActualAngle(step);
		absoluteAngleDecimals = Math.round(absoluteAngle
				/ (360f / stepsTemp));
		invalidate();
		notifyOnKnobSelected(step);
	}
	
	// This should be customized for single rotary button actions
	
	public static final int MENU_STEP_HOW_TOS = 0;
	/**
	 * Indices 0 to 5 match the default of 6 items.
	 */
	public static final int MENU_STEP_FUNCTIONS = 1;
	public static final int MENU_STEP_NOTES = 2;
	public static final int MENU_STEP_NEWS = 3;
	public static final int MENU_STEP_TUTORIALS = 4;
	public static final int MENU_STEP_POSES = 5;
	public static final String HOW_TOS = "HOW_TOS";
	public static final String FUNCTIONS = "FUNCTIONS";
	public static final String NOTES = "NOTES";
	public static final String NEWS = "NEWS";
	public static final String TUTORIALS = "TUTORIALS";
	public static final String POSES = "POSES";
	
	/**
	 * An index outside 0 to 5 falls back to HOW_TOS.
	 */
	public static String getRotaryName(int rotaryItem){
		String s = HOW_TOS;
		switch(rotaryItem){
			case MENU_STEP_HOW_TOS:{
				s = HOW_TOS;
				break;
			}
			case MENU_STEP_FUNCTIONS:{
				s = FUNCTIONS;
				break;
			}
			case MENU_STEP_NOTES:{
				s = NOTES;
				break;
			}
			case MENU_STEP_NEWS:{
				s = NEWS;
				break;
			}
			case MENU_STEP_TUTORIALS:{
				s = TUTORIALS;
				break;
			}
			case MENU_STEP_POSES:{
				s = POSES;
				break;
			}
		}
		return s;
	}
}
