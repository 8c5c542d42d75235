// Stand-in for at.grabner.circleprogress.CircleProgressView (library not served): a ring filled to its value
// (0..10000, the app's progress scale) with the percentage in the middle, or a spinning arc after spin().
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleProgressView extends View {
    /**
     * The scale is fixed at 0 to 10000 here; the library's view has a settable maximum value.
     */
    private static final float MAX_VALUE = 10000f;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float value;
    private boolean spinning;
    private float spinStart;
    private boolean textColorAuto = true;
    private int textColor = Color.BLACK;

    /**
     * Reads none of the layout's styled attributes: the bar takes the theme's colorAccent, or
     * blue, and a 3dp stroke, whereas the library's view takes its colours and widths from
     * attributes.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        int barColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) ? accent.data : Color.BLUE;
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        barPaint.setColor(barColor);
        rimPaint.setColor((barColor & 0x00FFFFFF) | 0x40000000);
        for (Paint p : new Paint[]{rimPaint, barPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(stroke);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(MAX_VALUE, value));
        spinning = false;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    /** When true the text takes the bar's colour, else the one given to setTextColor. */
    public void setTextColorAuto(boolean auto) {
        textColorAuto = auto;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        box.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(box, 0, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(box, spinStart, 90, false, barPaint);
            spinStart = (spinStart + 8) % 360;
            postInvalidateOnAnimation();
            return;
        }
        canvas.drawArc(box, -90, 360 * value / MAX_VALUE, false, barPaint);
        textPaint.setColor(textColorAuto ? barPaint.getColor() : textColor);
        textPaint.setTextSize(size / 4);
        float baseline = box.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(Math.round(100 * value / MAX_VALUE) + "%", box.centerX(), baseline, textPaint);
    }
}
