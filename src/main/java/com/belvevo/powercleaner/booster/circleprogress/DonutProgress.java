/*
 * Draws a progress ring as a custom view. The constructor reads the XML attributes into three
 * paints and into max, progress and suffix. setProgress stores a new value and asks for a redraw,
 * and onDraw recomputes the ring bounds from the current size on every pass. The grey remainder is
 * drawn before the coloured part, and the number is centred over both.
 */
package com.belvevo.powercleaner.booster.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvevo.powercleaner.booster.R;

/**
 * A ring that fills clockwise from the top in proportion to progress / max, with the progress and
 * a suffix written in its middle.
 */
public class DonutProgress extends View {
    private Paint finishedPaint;
    private Paint unfinishedPaint;
    private Paint textPaint;
    private RectF rect = new RectF();

    private int progress;
    private int max;
    private String suffixText;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutProgress, defStyleAttr, 0);
        // When the layout gives no values, the defaults are max 100, progress 0, a blue finished
        // ring and a grey unfinished ring each 10dp thick, and 18sp text.
        max = a.getInt(R.styleable.DonutProgress_donut_max, 100);
        progress = a.getInt(R.styleable.DonutProgress_donut_progress, 0);
        suffixText = a.getString(R.styleable.DonutProgress_donut_suffix_text);
        if (suffixText == null) {
            suffixText = "%";
        }
        finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_finished_color, Color.rgb(66, 145, 241)));
        finishedPaint.setStrokeWidth(a.getDimension(R.styleable.DonutProgress_donut_finished_stroke_width,
                DensityUtils.dpToPx(getResources(), 10)));
        unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_unfinished_color, Color.rgb(204, 204, 204)));
        unfinishedPaint.setStrokeWidth(a.getDimension(R.styleable.DonutProgress_donut_unfinished_stroke_width,
                DensityUtils.dpToPx(getResources(), 10)));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_text_color, Color.rgb(66, 145, 241)));
        textPaint.setTextSize(a.getDimension(R.styleable.DonutProgress_donut_text_size,
                DensityUtils.spToPx(getResources(), 18)));
        a.recycle();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(finishedPaint.getStrokeWidth(), unfinishedPaint.getStrokeWidth());
        // Inset by half the thicker stroke so neither ring is clipped at the view edges; a view
        // that is not square gives an oval ring.
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // Degrees of the finished part: progress 25 of max 100 gives 90, and a max of 0 or less
        // draws no finished part.
        float sweep = max > 0 ? progress * 360f / max : 0;
        // Angles run clockwise from three o'clock, so -90 is the top. With a sweep of 90 the
        // finished arc runs from the top to three o'clock, and the grey arc covers the other 270
        // degrees starting at 0.
        canvas.drawArc(rect, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(rect, -90, sweep, false, finishedPaint);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the middle of the text sits on the view's centre.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + suffixText, getWidth() / 2f, textY, textPaint);
    }
}
