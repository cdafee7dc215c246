/*
 * Barcode scanner view that lays a hint text and a flash toggle button over the camera preview.
 * The overlay is built on the first call to buildLuminanceSource, and the null check on mLayout
 * keeps it from being built again on later frames. The hint's top margin comes from
 * calculateTextMargin, which places it just below the scanner's framing rectangle.
 */
package com.zenderen.FairyBeauty.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.shared.Common;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CustomScannerView extends ZXingScannerView {

    RelativeLayout mLayout;
    TextView mTextView;
    Button mOpenFlash;
    /**
     * Tracks the flash state here, since the button label and the next toggle depend on it.
     */
    boolean mIsFlash = false;
    int width, height;

    public CustomScannerView(Context context) {
        super(context);
    }

    public void addLayout(){
        if(mLayout == null){
            mLayout = new RelativeLayout(getContext());
            mLayout.setLayoutParams(new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Top padding starts at 30 dp and is replaced by the theme's action bar height when
            // that attribute resolves.
            mLayout.setPadding(0, getDp(30), 0, 0);
            TypedValue tv = new TypedValue();
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                mLayout.setPadding(0, TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics()), 0, 0);
            }
            mTextView = new TextView(getContext());
            mTextView.setText(getContext().getString(R.string.scanner_msg));
            mTextView.setTextSize(16.0f);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // A 30 dp side margin on each edge keeps the full-width text away from the screen
            // edges.
            tvParams.setMargins(getDp(30), calculateTextMargin(), getDp(30) , 0);
            mTextView.setLayoutParams(tvParams);
            mLayout.addView(mTextView);

            mOpenFlash = new Button(getContext());
            mOpenFlash.setText(getContext().getString(R.string.open));
            mOpenFlash.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mOpenFlash.setBackgroundColor(Color.TRANSPARENT);
            mOpenFlash.setTextColor(Color.WHITE);
            mOpenFlash.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flash_icon, 0, 0, 0);
            mOpenFlash.setCompoundDrawablePadding(getDp(5));
            mOpenFlash.setBackgroundResource(R.drawable.flash_btn);
            mOpenFlash.setPadding(getDp(10), 0, getDp(15), 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getDp(40));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, getDp(35), getDp(15), 0);
            mOpenFlash.setLayoutParams(params);
            mLayout.addView(mOpenFlash);

            mOpenFlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click flips mIsFlash and swaps the label between the open and close
                    // strings, so the label shows the action the next click will take.
                    if (!mIsFlash) {
                        setFlash(true);
                        mIsFlash = true;
                        mOpenFlash.setText(getContext().getString(R.string.close));
                    } else {
                        setFlash(false);
                        mIsFlash = false;
                        mOpenFlash.setText(getContext().getString(R.string.open));
                    }
                }
            });

            addView(mLayout);
        }
    }

    @Override
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {

        // Building the overlay here puts it off until the first preview frame is processed, by
        // which time the framing rectangle used for the text margin can be measured.
        addLayout();

        return super.buildLuminanceSource(data,width,height);
    }

    /**
     * Also saves the screen resolution into the width and height fields. The layout is already
     * padded by the action bar height, so that height is subtracted here. For example, with a rect
     * bottom of 900 and an action bar of 168 px, the margin is 900 - 168 + 20 = 752. A null rect
     * gives 0.
     */
    public int calculateTextMargin(){
        Point size = DisplayUtils.getScreenResolution(getContext());
        width = size.x;
        height = size.y;
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if(getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getContext().getResources().getDisplayMetrics());
        }

        Rect rect = getFramingRectInPreview(width, height);

        return  rect == null ? 0 : rect.bottom - (actionBarHeight) + 20;
    }

    /**
     * Passes the value and this view's context to Common.Helpers.getDp.
     */
    public int getDp(int dp){
        return Common.Helpers.getDp(getContext(), dp);
    }
}
