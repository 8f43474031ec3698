/*
 * Hosts a QRScanFrameView sized from the qrWidth, qrHeight and qrTopOffset layout attributes, and
 * offers static helpers for the scan size and for dp conversion. QRScanAnimationView uses
 * getScanSize for its sweep distance.
 */
package com.taldatec.merchant.zxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.taldatec.merchant.R;

public class QRScanView extends RelativeLayout {
	
	int frameWidth;
	int frameHeight;
	int frameOffset;
	
	
	QRScanFrameView frameView;
	
	public QRScanView(Context context ,AttributeSet attrs) {
		super(context,attrs);
		
		// getDimension returns the attribute converted to pixels, and the int casts truncate any
		// fraction.
		TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.QRScanView);

    	// The defaults are used as pixels, not dp.
    	frameWidth = (int) attributes.getDimension(R.styleable.QRScanView_qrWidth, 250);
    	frameHeight = (int) attributes.getDimension(R.styleable.QRScanView_qrHeight, 250);
    	frameOffset = (int) attributes.getDimension(R.styleable.QRScanView_qrTopOffset, 150);
    	attributes.recycle();
		
		initFrameView(context);

	}
	
	public static int getScanSize(Context context) {
		
		DisplayMetrics dm = getDisplayMetrics(context);
		
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		int size = width > height ? height : width;
		// The shorter screen side minus a 60 dp margin on each side. For example, 1080x1920 at
		// density 3 gives 1080 - 180*2 = 720.
		size = size - QRScanView.dpToPx(context, 60) * 2;
		
		return size;
	}
	
	public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 60 dp at density 2.625 is
        // 157.5, which becomes 158.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

	private void initFrameView(Context context){
		// The frame view fills this layout, so its canvas width is this view's width.
		frameView = new QRScanFrameView(context,frameWidth,frameHeight,frameOffset);
		RelativeLayout.LayoutParams params
		 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameView.setLayoutParams(params);
		
		this.addView(frameView);
		
	}
	
	private static DisplayMetrics getDisplayMetrics(Context context)
	{
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

	    DisplayMetrics dm = new DisplayMetrics();

	    wm.getDefaultDisplay().getMetrics(dm);

	    return dm;
	}
}
