/*
 * Holds the settings for one button (label, optional text color, click listener, enabled and
 * highlighted flags) without creating any view. A plain create leaves the button uncolored with no
 * listener, while the color variants mark it colored and store the color. disable and setEnabled
 * switch it off, and disable returns the same instance for chaining.
 */
package com.rendaro.common.button;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

public class ActionButton {

    private String text;
    private boolean colored = false;
    /**
     * Meaningful only when colored is true; uncolored buttons keep 0.
     */
    private int color;
    private boolean highlighted = false;
    private boolean enabled = true;
    private View.OnClickListener clickListener;

    public static ActionButton create(@NonNull String text) {
        ActionButton actionButton = new ActionButton();
        actionButton.text = text;
        return actionButton;
    }

    public static ActionButton create(@NonNull String text, @ColorInt int textColor) {
        // Delegates with a null listener, so the button is colored but has no click action.
        return create(text, textColor, null);
    }

    public static ActionButton create(@NonNull String text, @ColorInt int textColor, View.OnClickListener listener) {
        ActionButton actionButton = new ActionButton();
        actionButton.colored = true;
        actionButton.text = text;
        actionButton.color = textColor;
        actionButton.clickListener = listener;
        return actionButton;
    }

    public String getText() {
        return text;
    }

    public boolean isColored() {
        return colored;
    }

    public int getColor() {
        return color;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Example: ActionButton.create("OK").disable() gives a disabled, uncolored button in one
     * expression.
     */
    public ActionButton disable() {
        this.enabled = false;
        return this;
    }
}
