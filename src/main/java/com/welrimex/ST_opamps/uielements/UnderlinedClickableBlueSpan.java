/*
 * Span that draws its text blue, underlined and bold; onClick is empty, so a click does nothing
 * unless a subclass overrides it.
 */
package com.welrimex.ST_opamps.uielements;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UnderlinedClickableBlueSpan extends ClickableSpan {
    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(true);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
