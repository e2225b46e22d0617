/*
 * Draws a ring of short radial lines that either pulses in brightness as a whole or spins as a
 * fading arc. onDraw paints the current frame and then calls scheduleRedraw, which advances the
 * state and posts the next invalidate, so the animation keeps going for as long as a mode flag is
 * set. rotateClockwise, stopRotating, pulsate and stopPulsating only change mRotating,
 * mStopRotating and mPulsating and request a redraw. Size attributes and the line colour are read
 * once in the constructor, and onMeasure keeps the view square.
 */
package garsalor.sien.com.garsalor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import garsalor.sien.com.garsalor.R;

public class ProgressWheel extends View {

    /**
     * Pulsing moves alpha by 5 per frame between 50 and 200. Their gap is a multiple of the step,
     * so alpha lands exactly on both ends, which the equality checks in onDraw and scheduleRedraw
     * rely on.
     */
    private int alphaMinPulse = 50;
    private int alphaMaxPulse = 200;
    private int alphaMaxSpin = 255;

    private int alpha = alphaMinPulse;
    private int alphaDeltaPositive = 5;
    private int alphaDeltaNegative = -5;
    private int alphaDelta = alphaDeltaPositive;
    // The number of degrees between each line. Determines how many lines are
    // going to be drawn
    private int degreesBetweenLines = 5;
    // The number of degrees being spin at one time
    private int degreesSpinning = 30;
    // True if it is spinning, false if its not
    private boolean mRotating = false;
    // True right after stopRotating() has been called. Finishes the current
    // spin before stopping.
    private boolean mStopRotating = false;
    // True if it is pulsating, false if its not
    private boolean mPulsating = false;
    // Index of the first line drawn while spinning
    private int mProgress = 0;
    // The speed of rotation, added to mProgress on every frame
    private double mProgressSpeed = 4.0;
    /**
     * Speed used when rotateClockwise is given no positive value.
     */
    private double mMaxProgressSpeed = 4.0;

    // The delay between frames while pulsating
    private int delayMillisStandBy = 0x10;

    // Paint used for drawing the lines
    private Paint mLinePaint;
    // The color of the lines
    private int lineColor;
    // Scales for different screen resolutions
    private float density = getResources().getDisplayMetrics().density;
    /**
     * Sizes in pixels, scaled from dp by the screen density, which attributes can override.
     */
    private int insideDiameter = (int) (200.0F * density);
    private int outsideDiameter = (int) (250.0F * density);
    private int lineThicknessDps = (int) (2.0F * density);
    private int lineMarginDps = (int) (4.0F * density);
    private PulseListener mPulseListener;

    /**
     * Set in onSizeChanged; half of each is the centre that lines rotate around.
     */
    int canvasWidth;
    int canvasHeight;

    public ProgressWheel(Context context, AttributeSet attr) {

        super(context, attr);

        // The default colour is set before parsing so that an attribute can override it; the paint
        // then takes whichever value is final.
        lineColor = ContextCompat.getColor(context, R.color.colorAccent);

        mLinePaint = new Paint();
        parseAttributes(context.obtainStyledAttributes(attr, R.styleable.progressWheel));

        mLinePaint.setStrokeWidth(this.lineThicknessDps);
        mLinePaint.setColor(this.lineColor);
        mLinePaint.setDither(true);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setLineColor(int lineColor) {

        if (this.lineColor != lineColor) {
            this.lineColor = lineColor;
            mLinePaint.setColor(this.lineColor);
        }
    }

    /**
     * Reads styleable entries by raw index, which must match the declaration order of
     * progressWheel, and each falls back to the current field value. The TypedArray is recycled
     * here and must not be used afterwards.
     */
    private void parseAttributes(TypedArray a) {

        outsideDiameter = (int) a.getDimension(0, this.outsideDiameter);
        insideDiameter = (int) a.getDimension(1, this.insideDiameter);
        lineMarginDps = (int) a.getDimension(4, this.lineMarginDps);
        lineThicknessDps = (int) a.getDimension(2, this.lineThicknessDps);
        lineColor = a.getColor(3, this.lineColor);
        // Must be non-zero and should divide 360, because the line count is 360 /
        // degreesBetweenLines.
        degreesBetweenLines = a.getInt(5, this.degreesBetweenLines);
        degreesSpinning = a.getInt(6, this.degreesSpinning);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        // Fits the content area into a square of its smaller side. Example: 300x200 with 10
        // padding on every side gives content 280x180, so the view becomes 200x200.
        int w = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
        int h = viewHeight - this.getPaddingTop() - this.getPaddingBottom();

        int size = (w <= h ? w : h);

        this.setMeasuredDimension(this.getPaddingLeft() + size + this.getPaddingRight(), size + this.getPaddingTop() + this.getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {

        super.onSizeChanged(w, h, oldW, oldH);

        canvasWidth = w;
        canvasHeight = h;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Spinning frames are drawn while rotating or while finishing a stop. Otherwise lines
        // appear only while pulsing, so an idle wheel draws nothing.
        if (!mRotating && !mStopRotating) {
            if (isPulsating()) {

                mLinePaint.setAlpha(alpha);

                // Fires on frames where alpha sits at the minimum; the next step moves it up
                // again, so this happens once per pulse cycle.
                if (alpha == alphaMinPulse && mPulseListener != null) {
                    mPulseListener.onFullPulse();
                }

                // One line every degreesBetweenLines degrees, 72 with the defaults, each drawn at
                // the top and rotated about the centre.
                for (int i = 0; i < (360 / degreesBetweenLines); i++) {

                    canvas.save();
                    canvas.rotate(degreesBetweenLines * i, canvasWidth / 2, canvasHeight / 2);

                    // Each line runs from lineMarginDps below the top down to half the ring width
                    // minus the margin: at density 1 with the defaults, from y = 4 to y = (250 -
                    // 200) / 2 - 4 = 21.
                    canvas.drawLine(canvasWidth / 2, lineMarginDps, canvasWidth / 2, (outsideDiameter - insideDiameter) / 2 - lineMarginDps, mLinePaint);

                    canvas.restore();
                }

            }
        } else {

            // Draws degreesSpinning consecutive lines starting at index mProgress; indices past
            // one turn simply rotate beyond 360 degrees and land back on the ring.
            for (int i = mProgress; i < (mProgress + degreesSpinning); i++) {

                canvas.save();
                canvas.rotate(degreesBetweenLines * i, canvasWidth / 2, canvasHeight / 2);

                // Alpha fades in along the arc from 0 to just under full. With 30 lines, i -
                // mProgress = 15 gives progress 50 and alpha 255 * 50 / 100 = 127.
                int progress = (i - mProgress) * 100 / (degreesSpinning);

                alpha = (alphaMaxSpin * progress) / 100;

                mLinePaint.setAlpha(alpha);

                canvas.drawLine(canvasWidth / 2, lineMarginDps, canvasWidth / 2, (outsideDiameter - insideDiameter) / 2 - lineMarginDps, mLinePaint);

                canvas.restore();
            }
        }

        scheduleRedraw();
    }

    private void scheduleRedraw() {

        if (mRotating) {
            alpha = alphaMaxSpin;
            // The compound assignment truncates the double sum back to int, so a speed of 4.0
            // advances 4 lines per frame while a speed of 0.5 leaves mProgress unchanged.
            mProgress += mProgressSpeed;
            // Wraps at one turn of lines, 72 with the defaults.
            if (mProgress >= 360 / degreesBetweenLines) {
                mProgress -= 360 / degreesBetweenLines;
            }
            postInvalidate();
        } else if (mStopRotating) {

            alpha = alphaMaxSpin;
            // After stopRotating, the arc moves one line per frame until its start passes 360 /
            // degreesBetweenLines - degreesSpinning, 42 with the defaults. Then mStopRotating is
            // cleared and drawing falls back to pulsing; if the arc is already past that point,
            // the next frame ends it.
            mProgress++;
            if (mProgress > (360 / degreesBetweenLines - degreesSpinning)) {
                mStopRotating = false;
            }

            postInvalidate();
        } else if (mPulsating) {

            // Reverses direction at either end, then clamps so alpha stays within the pulse range.
            if (alpha == alphaMaxPulse) {
                alphaDelta = alphaDeltaNegative;
            }

            if (alpha == alphaMinPulse) {
                alphaDelta = alphaDeltaPositive;
            }

            alpha += alphaDelta;

            if (alpha > alphaMaxPulse) {
                alpha = alphaMaxPulse;
            }

            if (alpha < alphaMinPulse) {
                alpha = alphaMinPulse;
            }

            // Pulsing is paced by delayMillisStandBy, while both spinning modes redraw as soon as
            // possible.
            postInvalidateDelayed(delayMillisStandBy);
        }
    }

    public void rotateClockwise() {
        rotateClockwise(mMaxProgressSpeed);
    }

    /**
     * Non-positive speeds fall back to mMaxProgressSpeed. Starts the arc again at index 0 and
     * cancels pulsing and any pending stop.
     */
    public void rotateClockwise(double speedInDegreesPerTime) {

        if (speedInDegreesPerTime > 0) {
            mProgressSpeed = speedInDegreesPerTime;
        } else {
            mProgressSpeed = mMaxProgressSpeed;
        }

        mPulsating = false;
        mStopRotating = false;
        mRotating = true;
        mProgress = 0;
        postInvalidate();
    }

    /**
     * Sets mPulsating too, so the wheel goes on pulsing once the stop animation has finished.
     */
    public void stopRotating() {

        mStopRotating = true;
        mRotating = false;
        mPulsating = true;
        postInvalidate();
    }

    /**
     * A null listener is ignored, so this method cannot clear the current one.
     */
    public void setOnPulseListener(PulseListener pulseListener) {

        if (pulseListener != null)
            mPulseListener = pulseListener;
    }

    public boolean isRotating() {

        return this.mRotating;
    }

    public void pulsate() {

        mPulsating = true;
        mStopRotating = false;
        mRotating = false;
        postInvalidate();
    }

    /**
     * When the wheel is neither rotating nor stopping, the next frame draws nothing and no further
     * redraw is scheduled.
     */
    public void stopPulsating() {

        mPulsating = false;
        postInvalidate();
    }

    public boolean isPulsating() {

        return this.mPulsating;
    }

    public interface PulseListener {

        void onFullPulse();
    }
}
