/*
 * Inflates its layout into itself when created and keeps the tv_balloon text view, which callers
 * reach through getTextView; setBgColor tints only that text view.
 */
package jp.valnerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import sdk.R;

/**
 * The hint above the terms screen's buttons. Its bubble starts hidden; show() brings it up once
 * the reader has scrolled.
 */
public class BbTermsBalloonView extends FrameLayout {

    private final TextView textView;

    public BbTermsBalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this FrameLayout, which is why
        // findViewById on this view finds tv_balloon.
        LayoutInflater.from(context).inflate(R.layout.view_terms_balloon, this, true);
        textView = findViewById(R.id.tv_balloon);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setBgColor(int color) {
        textView.setBackgroundColor(color);
    }

    public void show() {
        textView.setVisibility(VISIBLE);
    }
}
