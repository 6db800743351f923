/*
 * Draws a scaled marker image behind each line of a TextView's text, and then the text itself on
 * top of it. setup picks the image by matching a color against seven rainbow colors, stores the
 * left offset and chapter line count, and asks for a redraw. onDraw then paints one bitmap per
 * line before handing over to the base class. Until setup finds a match, markerResId stays 0 and
 * only plain text is drawn. The context kept by the constructor supplies the resources for both
 * steps.
 */
package com.example.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelmefen.godnames.R;

public class MarkerTextView extends AppCompatTextView {

    private static final String TAG = "MarkerTextView";

    private Paint paint;
    private int color = 0;

    /**
     * 0 means no marker; any other value is the drawable chosen in setup.
     */
    private int markerResId = 0;
    private float space = 1.f;
    /**
     * Horizontal offset in pixels: it applies to the first line when chapterLines is 0, and to
     * every line before chapterLines otherwise.
     */
    private float leftMargin = 0.f;
    private int chapterLines = 0 ;
    // context
    private Context context;

    /**
     * The only constructor takes an AttributeSet, the form used for layout inflation. The context
     * is stored for the resource lookups in setup and onDraw.
     */
    public MarkerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }
    public float getLineSpacingMult() {
        // always 1
        return 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Skips all marker work when setup found no matching color, so the view draws like a plain
        // TextView.
        if (markerResId != 0) {
            // padding
            float contentX1 = getPaddingLeft();
            float contentX2 = getWidth() - getPaddingRight();
            float contentY1 = getPaddingTop();
            for (int i = 0; i < this.getLineCount(); i ++) {

                // Measured with the view's own text paint over the characters of line i, so each
                // marker matches that line's text length rather than the view width.
                float lineWidth =
                        this.getPaint().measureText(getText(),
                                this.getLayout().getLineStart(i),
                                this.getLayout().getLineEnd(i));
                float lineX1 = contentX1;
                float left;
                if (i == 0)
                    left = leftMargin;
                else
                    left = 0;
                float lineY1 = contentY1 + ( i* getLineHeight());
                // The first line that measures zero width ends the loop, so that line and every
                // line after it get no marker.
                if (lineWidth == 0)
                    break;

                // Keeps the scaled bitmap height at least 1, since a scaled bitmap needs positive
                // dimensions.
                int lineHeight =  getLineHeight()>0 ? getLineHeight() : 1;


                if(i < chapterLines && chapterLines>0)
                    canvas.drawBitmap(decodeSampledBitmapFromResource(context.getResources(),markerResId, (int)lineWidth, lineHeight),
                            leftMargin+lineX1, lineY1, null);
                else if (i == chapterLines && chapterLines>0)
                    canvas.drawBitmap(decodeSampledBitmapFromResource(context.getResources(),markerResId, (int)lineWidth, lineHeight),
                            contentX1, lineY1, null);
                else if (i == 0 )
                    canvas.drawBitmap(decodeSampledBitmapFromResource(context.getResources(),markerResId, (int)(lineWidth-leftMargin), lineHeight),
                            lineX1+left, lineY1 , null);
                else
                    canvas.drawBitmap(decodeSampledBitmapFromResource(context.getResources(),markerResId, (int)lineWidth, lineHeight), contentX1,
                            lineY1, null);
            }
        }
        // Runs after the markers so the text is painted over them.
        super.onDraw(canvas);
    }

    public void setup(int color, float left, float space, int chapterLines){

        this.color = color;
        // Exact match against each rainbow color resource, in this order; the first match decides
        // the drawable.
        if (this.color == context.getResources().getColor(R.color.rainbow_violet)) {
            this.markerResId = R.drawable.rainbow_violet;
        }else if (this.color == context.getResources().getColor(R.color.rainbow_indigo)) {
            this.markerResId = R.drawable.rainbow_indigo;
        }else if (this.color == context.getResources().getColor(R.color.rainbow_blue)) {
            this.markerResId = R.drawable.rainbow_blue;
        }else if (this.color == context.getResources().getColor(R.color.rainbow_green)) {
            this.markerResId = R.drawable.rainbow_green;
        }else if (this.color == context.getResources().getColor(R.color.rainbow_yellow)) {
            this.markerResId = R.drawable.rainbow_yellow;
        }else if (this.color == context.getResources().getColor(R.color.rainbow_orange)) {
            this.markerResId = R.drawable.rainbow_orange;
        }else if (this.color == context.getResources().getColor(R.color.rainbow_red)) {
            this.markerResId = R.drawable.rainbow_red;
        }
        else{
            // Any other color disables markers.
            this.markerResId = 0;
        }
        this.leftMargin = left;
        this.space = space;
        this.chapterLines = chapterLines;
        this.paint.setColor(color);
        // Forces onDraw to run again with the new marker settings.
        invalidate();
    }

    /**
     * Decodes the full resource and scales it to the requested size, with the height multiplied by
     * 1.15 and truncated: a request of 100 by 30 yields 100 by 34.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        // Scale the marker image; height is stretched by 1.15
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resId),
                 reqWidth, (int)(reqHeight * 1.15f), true);
    }
}
