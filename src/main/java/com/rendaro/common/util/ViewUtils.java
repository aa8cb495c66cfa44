/*
 * Gives typed view lookups and builds one TextView text from a list of ActionButton pieces.
 * setActionButtons appends each piece's text to a SpannableStringBuilder, records where it starts
 * and ends, and marks that range with a color span. When the piece has a click listener, it also
 * adds a clickable span. Only if some piece is clickable does it switch the view to
 * LinkMovementMethod, so that taps reach the spans.
 */
package com.rendaro.common.util;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.rendaro.common.button.ActionButton;

import java.util.List;

/**
 * View helpers: typed findViewById, and a text made of ActionButton pieces (colored, clickable, underlined).
 */
public class ViewUtils {

    /**
     * The cast is unchecked, so the caller's target type picks T. A view of another class fails
     * with ClassCastException at the call site, not here, and an id that is not found gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    /**
     * Shows the pieces one after another in the text view. A colored piece gets its color; a piece
     * with a click listener is a link, underlined while the piece is enabled.
     */
    public static void setActionButtons(TextView textView, List<ActionButton> actionButtons) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean hasLink = false;
        for (final ActionButton actionButton : actionButtons) {
            // Offsets are taken before and after each append. For example, a piece "Ok" appended
            // after "Cancel" spans 6 to 8.
            int start = builder.length();
            builder.append(actionButton.getText());
            int end = builder.length();
            if (actionButton.isColored()) {
                builder.setSpan(new ForegroundColorSpan(actionButton.getColor()), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (actionButton.getClickListener() != null) {
                hasLink = true;
                // super is not called, so ClickableSpan's default link color and underline are
                // skipped. The piece's own color is reapplied when it has one, and the underline
                // follows isEnabled at draw time. The listener is looked up on each click.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        actionButton.getClickListener().onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (actionButton.isColored()) {
                            ds.setColor(actionButton.getColor());
                        }
                        ds.setUnderlineText(actionButton.isEnabled());
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        // Without a movement method the clickable spans are drawn but never receive taps.
        if (hasLink) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
