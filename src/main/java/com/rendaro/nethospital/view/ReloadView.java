/*
 * LinearLayout that inflates the view_reload layout as one full-width child and forwards clicks on
 * its button to an OnReloadClickListener; while no listener is set, the click does nothing.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rendaro.nethospital.R;

public class ReloadView extends LinearLayout {
    private OnReloadClickListener reloadListener;

    public ReloadView(Context context) {
        super(context);
        initView(context);
    }

    public ReloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with a null root, so the layout parameters of the XML root are dropped. The
        // ones given to addView below replace them: parent width, content height.
        final View view = LayoutInflater.from(context).inflate(R.layout.view_reload, null);
        Button reloadButton = (Button) view.findViewById(R.id.btn_view_reload);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onReloadClick();
                }
            }
        });
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnReloadButtonClickListener(OnReloadClickListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * Callback for the reload button; setOnReloadButtonClickListener stores one listener, and
     * setting another replaces it.
     */
    public interface OnReloadClickListener {
        void onReloadClick();
    }
}
