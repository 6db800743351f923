package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmefen.godnames.R;

/**
 * Holds a floating button (fabtoolbar_fab) and a toolbar (fabtoolbar_toolbar) in one place: the
 * toolbar opens in place of the button and closes back to it. It starts closed.
 */
public class FABToolbarLayout extends FrameLayout {

    private View fab;
    private View toolbar;

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children exist only after inflation and must carry these ids, or the calls below
        // throw NullPointerException.
        fab = findViewById(R.id.fabtoolbar_fab);
        toolbar = findViewById(R.id.fabtoolbar_toolbar);
        toolbar.setVisibility(GONE);
    }

    /**
     * Opens the toolbar in place of the button.
     */
    public void show() {
        toolbar.setVisibility(VISIBLE);
        fab.setVisibility(GONE);
    }

    /**
     * Closes the toolbar and brings the button back.
     */
    public void hide() {
        // Like show, this needs onFinishInflate to have run.
        toolbar.setVisibility(GONE);
        fab.setVisibility(VISIBLE);
    }
}
