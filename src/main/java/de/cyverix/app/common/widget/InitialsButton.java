/*
 * Text view drawn as a round button with a progress ring over its text. setProgress turns an
 * estimated kilometre and a track length into a share capped at 1, and onDraw sweeps that share of
 * a circle clockwise from the top. The selected flag and the two background drawables together
 * choose the background, which is reapplied whenever either changes.
 */
package de.cyverix.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import de.cyverix.app.common.AppUtils;

/**
 * A participant's round button in the favourites bar: the initials, a ring of the progress on the
 * track, and the event's background for the selected or unselected state.
 */
public class InitialsButton extends AppCompatTextView {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String participantId;
    private float progress;
    private boolean selected;
    private Drawable backgroundSelected;
    private Drawable backgroundUnselected;

    public InitialsButton(Context context) {
        super(context);
        // 56 dp is a minimum in both directions; the ring follows whatever size the layout finally
        // gives.
        int size = AppUtils.convertDpToPixel(56);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setGravity(Gravity.CENTER);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(AppUtils.convertDpToPixel(3));
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getInitials() {
        return getText().toString();
    }

    public void setInitials(String initials) {
        setText(initials);
    }

    /** The share of the track done, from the estimated kilometre and the track's length. */
    public void setProgress(double currentKm, double trackLengthKm) {
        // Example: 10.5 km of 21 km gives 0.5, a half ring; 25 km gives 1, a full ring; a length
        // of zero or less gives 0 instead of dividing by it.
        progress = trackLengthKm > 0 ? (float) Math.min(1, currentKm / trackLengthKm) : 0;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setBackgroundSelected(Drawable drawable) {
        backgroundSelected = drawable;
        updateBackground();
    }

    public void setBackgroundUnselected(Drawable drawable) {
        backgroundUnselected = drawable;
        updateBackground();
    }

    public void setToSelectedMode() {
        selected = true;
        updateBackground();
    }

    public void setToUnSelectedMode() {
        selected = false;
        updateBackground();
    }

    private void updateBackground() {
        Drawable drawable = selected ? backgroundSelected : backgroundUnselected;
        // A drawable not yet set leaves the current background, so the mode may be set before the
        // drawables.
        if (drawable != null) {
            setBackground(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's oval, so insetting by its full width keeps it inside
        // the view.
        float inset = progressPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees starts the arc at the top.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
    }
}
