/*
 * Draws a vertical strip of the letters A to Z plus '#' and reports which one the finger is on.
 * dispatchTouchEvent sets the shared hit flag and currentIndex and passes the touch's y to onHit.
 * onHit maps y to a letter, calls the listener only when the letter changes, and requests a
 * redraw. onDraw reads the same two fields to paint the pressed background and to highlight the
 * current letter. The listener's onCancel runs when the finger lifts or the gesture is cancelled.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterIndexView extends View {
    //a-z # 表示其他字符
    private final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z","#"};


    private OnTouchingLetterChangedListener touchingLetterChangedListener;

    /**
     * Index of the highlighted letter. It starts at 0, so A is highlighted before any touch, and
     * it keeps its value after release.
     */
    int currentIndex = 0;

    public interface OnTouchingLetterChangedListener {
        void onHit(String s);

        void onCancel();
    }

    private Paint paint = new Paint();

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#BEC0C2"));

        // This is 24dp rounded to pixels, e.g. 72 at density 3. It is the width used when the
        // parent does not fix one.
        DEFAULT_WIDTH = dpToPx(context, 24);
    }


    /**
     * 重写 view的 测量流程
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getWidthSize(widthMeasureSpec);
        int heightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    private final int DEFAULT_WIDTH;

    /**
     * EXACTLY uses the parent's size. AT_MOST takes the smaller of the limit and DEFAULT_WIDTH,
     * e.g. 36 with a limit of 100 at density 1.5. UNSPECIFIED gets DEFAULT_WIDTH.
     */
    private int getWidthSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return size >= DEFAULT_WIDTH ? DEFAULT_WIDTH : size;
            case MeasureSpec.EXACTLY:
                return size;
            default:
                return DEFAULT_WIDTH;
        }
    }

    private boolean hit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true for every action makes this view consume the whole gesture, so it keeps
        // receiving move and up events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // hit must be set before onHit, because onHit ignores touches while hit is false.
                // A new touch reports its letter even when it is the one reported last.
                hit = true;
                currentIndex = -1;
                onHit(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hit = false;
                if (touchingLetterChangedListener != null)
                    touchingLetterChangedListener.onCancel();
                break;
            case MotionEvent.ACTION_MOVE:
                onHit(event.getY());
                invalidate();
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hit) {
            canvas.drawColor(Color.parseColor("#F7F8FA"));
        }

        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal band of the height. Its baseline sits textSize below the
        // band's top, and the paint's CENTER alignment centers it horizontally at width / 2.
        float gap = (float) height / letters.length;

        int textSize = dpToPx(getContext(), 12);
        paint.setTextSize(textSize);

        for (int i = 0; i < letters.length; i++) {
            if (i == currentIndex) {
                paint.setColor(0xff3478f6);
                canvas.drawText(letters[i], width / 2f, i * gap + textSize, paint);
            } else {
                paint.setColor(0xffBEC0C2);
                canvas.drawText(letters[i], width / 2f, i * gap + textSize, paint);
            }

        }
    }


    private void onHit(float y) {
        if (!hit) return;
        if (touchingLetterChangedListener != null) {
            // Maps y to a band: with height 540 and 27 letters, y = 100 gives 5, which is F. The
            // clamp turns a finger dragged above the view into A and one dragged below it into #.
            int index = (int) ((y / getHeight()) * letters.length);
            index = Math.min(Math.max(0, index), letters.length - 1);
            // Reports only when the letter changes; a new touch starts with no letter.
            if (currentIndex == index) return;
            currentIndex = index;
            touchingLetterChangedListener.onHit(letters[currentIndex]);
            invalidate();
        }
    }


    /**
     * 设置 触发索引监听
     *
     * @param touchingLetterChangedListener
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener touchingLetterChangedListener) {
        this.touchingLetterChangedListener = touchingLetterChangedListener;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 12dp at density
     * 1.33 gives 16.46, stored as 16, where a plain cast would give 15.
     */
    private int dpToPx(Context context, float dipValue) {
        float mDensity = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * mDensity + 0.5f);
    }

}
