/*
 * Draws a string vertically, one character per line, with each character centered horizontally and
 * the whole column centered vertically. The setters update the fields and the shared paint that
 * onDraw reads. setText, setTextSize and setTypeface also call invalidate.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lanlevio.tools.utils.DensityUtil;

public class NewYearView extends View {
    private String text;
    private int textSize = DensityUtil.dp2px(26);//字体大小
    private int textDividerHeight = DensityUtil.dp2px(0);//文字之间间隔
    private Paint textPaint;
    private int color = Color.parseColor("#ffECD5A2");

    public NewYearView(Context context) {
        super(context);
        init();
    }

    public NewYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
    }

    public void setTextColor(int color) {
        this.color = color;
        textPaint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTextDividerHeight(int textDividerHeight) {
        this.textDividerHeight = textDividerHeight;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }


    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // With null text nothing is drawn. An empty string draws nothing either, because the loop
        // below does not run.
        if (text == null) return;

        // Each character takes 1.2 times textSize, plus the divider between lines. The column's
        // total height is subtracted from the view height, halved to center it, and then moved up
        // by DensityUtil.dp2px(2). With height 300, four characters, textSize 50 and divider 0,
        // the column is 240 tall and the start is 30 before the shift.
        float offset = ((float) (getMeasuredHeight() - text.length() * textSize * 1.2) - (text.length() - 1) * textDividerHeight) / 2 - DensityUtil.dp2px(2);
        super.onDraw(canvas);

        for (int i = 0; i < text.length(); i++) {
            String cStr = String.valueOf(text.charAt(i));
            float stringX = (getMeasuredWidth() - textPaint.measureText(cStr)) / 2;
            // The offset advances before drawing, so it becomes the baseline at the bottom of each
            // character's line: 90 for the first one in the example above, then 150.
            offset = (float) (offset + textSize * 1.2 + textDividerHeight);
            canvas.drawText(cStr, stringX, offset, textPaint);
        }


    }


}
