/*
 * Three text cells of equal width in one horizontal row, with a single call to colour all of them.
 */
package de.cyverix.app.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of the bottom sheet's split table: split, difference and time. */
public class MapDetailsRow extends LinearLayout {
    public final TextView leftText;
    public final TextView middleText;
    public final TextView rightText;

    public MapDetailsRow(Context context) {
        // Both constructors build the same three cells.
        this(context, null);
    }

    public MapDetailsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftText = addCell(context);
        middleText = addCell(context);
        rightText = addCell(context);
    }

    private TextView addCell(Context context) {
        TextView cell = new TextView(context);
        // Zero width with weight 1 splits the width evenly: 300 px gives about 100 px each.
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    public void setTextColor(int color) {
        leftText.setTextColor(color);
        middleText.setTextColor(color);
        rightText.setTextColor(color);
    }
}
