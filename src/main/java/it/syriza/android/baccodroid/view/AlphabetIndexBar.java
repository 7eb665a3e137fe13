/*
 * Draws the 26 letters in equal bands that fill the view's height and maps a touch's y coordinate
 * to one band. mSelected is shared by onTouchEvent and onDraw: onTouchEvent sets it and calls the
 * listener only when the band changes, and onDraw paints that band red. Lifting the finger or
 * cancelling the gesture clears the highlight.
 */
package it.syriza.android.baccodroid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar with the letters A-Z. Touching (or sliding onto) a letter calls the listener with
 * it, once per letter reached.
 */
public class AlphabetIndexBar extends View {

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener mListener;
    /**
     * -1 means no letter is highlighted; otherwise it is an index 0-25 into LETTERS.
     */
    private int mSelected = -1;

    public AlphabetIndexBar(Context context) {
        this(context, null);
    }

    public AlphabetIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred width is 24dp in pixels (e.g. 72 px at density 3); resolveSize cuts it
        // down if the parent offers less. The height follows the parent's spec.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length();
        // Text is 80% of the smaller of band height and view width; e.g. a height of 1040 px gives
        // 40 px bands, so the text is 32 px if the view is at least 40 px wide.
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            mPaint.setColor(i == mSelected ? Color.RED : Color.DKGRAY);
            // The baseline is the band's bottom raised by half the gap between band and text size;
            // with a 40 px band and 32 px text, i = 0 gives y = 40 - 4 = 36.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - (cell - mPaint.getTextSize()) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scales y to the 26 bands; e.g. a height of 1040 and y = 300 give 300*26/1040 =
                // 7.5, which truncates to 7, "H". Math.max avoids dividing by zero before layout.
                int index = (int) (event.getY() * LETTERS.length() / Math.max(getHeight(), 1));
                // Clamping keeps a finger sliding above the top or below the bottom on A or Z.
                index = Math.max(0, Math.min(LETTERS.length() - 1, index));
                if (index != mSelected) {
                    mSelected = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onLetterSelected(LETTERS.substring(index, index + 1));
                    }
                }
                // Returning true for ACTION_DOWN makes the following MOVE and UP events of the
                // gesture come to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                // Reset on both UP and CANCEL, so touching the same letter again in a new gesture
                // counts as a change and calls the listener again.
                mSelected = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
