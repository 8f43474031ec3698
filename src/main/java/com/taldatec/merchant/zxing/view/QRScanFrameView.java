/*
 * Draws the scan overlay: a dark translucent mask with a rounded-corner hole, orange corner marks,
 * thin white lines along the frame edges between them, and a dim hint text centered below. The
 * frame is centered horizontally on the canvas, using the width, height and top passed to the
 * constructor. Drawing is skipped while CameraManager reports no framing rect, although that
 * rect's own bounds are not used.
 */
package com.taldatec.merchant.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.taldatec.merchant.R;
import com.taldatec.merchant.zxing.camera.CameraManager;

/**
 * Draws a darkened mask around the scan frame, the frame's rounded corners and
 * border, and the hint text below it.
 */
public class QRScanFrameView extends View {
	
	/** Size and top offset of the scan frame, in pixels. */
	int frameWidth;
	int frameHeight;
	int frameTop;
	
	/**
	 * Used only for the hint text; the mask and corners get their own local Paint.
	 */
	Paint paint;
	
	/**
	 * Static, so it is shared by every instance; each constructor overwrites it with its context's
	 * display density.
	 */
	private static float density;
	
	
	public QRScanFrameView(Context context, int frameWidth,int frameHeight,int frameTop) {
		super(context);
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameTop = frameTop;
		initDensity(context);
	}

	/**
	 * Only density and paint are set here; the frame width, height and top keep their default of
	 * 0.
	 */
	public QRScanFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDensity(context);
	}
	
    private void initDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint();
    }
    
	private void drawScanFrame(Canvas canvas){
		
		Rect frame = null;
		
		// Center the frame horizontally.
		int vWidth = canvas.getWidth();
		// For example, a 1080 px canvas with a 250 px frame gives left 415 and right 665.
		int left = (int) ((vWidth - frameWidth) * 0.5);
		int right = left + frameWidth;
		int top = frameTop, bottom = top + frameHeight;
		
		frame = new Rect(left, top, right, bottom);
		
		drawMaskAndCorners(canvas, frame);
		
		// The color is set before the alpha because setColor replaces the alpha as well; 64 of 255
		// leaves the text about a quarter opaque.
		paint.setColor(0xffffffff);
		paint.setTextSize(16.0f * density);
		paint.setAlpha(64);
		paint.setTypeface(Typeface.create("System", Typeface.NORMAL));

		String sScanText = getResources().getString(R.string.scan_text);
		float textWidth = paint.measureText(sScanText);
		// The text is centered across the whole canvas, with its baseline 50 dp below the frame
		// bottom.
		canvas.drawText(sScanText, (canvas.getWidth() - textWidth) / 2,
				frame.bottom + (50 * density), paint);
		
	}
	
	private void drawMaskAndCorners(Canvas canvas,Rect rect) {

	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setColor(Color.parseColor("#b0000000"));
	    paint.setStrokeWidth(5);
	    
	    Path maskPath = new Path();
	    // With even-odd filling, the rounded inner outline inside the full-canvas rectangle is
	    // left unfilled, so only the area outside the frame is darkened.
	    maskPath.setFillType(Path.FillType.EVEN_ODD);
	    
	    int canvasWidth = canvas.getWidth();
	    int canvasHeight = canvas.getHeight();
	    
	    maskPath.moveTo(0, 0);
	    maskPath.lineTo(canvasWidth, 0);
	    maskPath.lineTo(canvasWidth, canvasHeight);
	    maskPath.lineTo(0, canvasHeight);
	    maskPath.lineTo(0, 0);
	    
	    int cornerSize = 25;
	    
	    maskPath.moveTo(rect.left, rect.top + 25);
	    // Each cubic starts its first control point at the start of the curve and its second at
	    // the frame corner, which rounds the corner over 25 px.
	    maskPath.cubicTo(rect.left, rect.top + cornerSize, rect.left, rect.top, rect.left + cornerSize, rect.top);
	    maskPath.lineTo(rect.right - cornerSize, rect.top);
	    maskPath.cubicTo(rect.right - 25, rect.top, rect.right, rect.top, rect.right, rect.top + cornerSize);
	    maskPath.lineTo(rect.right, rect.bottom - 25);
	    maskPath.cubicTo(rect.right, rect.bottom - cornerSize, rect.right, rect.bottom, rect.right - cornerSize, rect.bottom);
	    maskPath.lineTo(rect.left + cornerSize, rect.bottom);
	    maskPath.cubicTo(rect.left + cornerSize, rect.bottom, rect.left, rect.bottom, rect.left, rect.bottom - cornerSize);
	    maskPath.lineTo(rect.left, rect.top + cornerSize);
	    maskPath.close();
	   
	    canvas.drawPath(maskPath, paint);

	    // Switching to STROKE makes the width of 5 set above apply. Each corner mark is a 40 px
	    // straight run, the 25 px curve, and another 40 px run.
	    paint.setColor(Color.parseColor("#feb200"));
	    paint.setStyle(Paint.Style.STROKE);
	    
	    Path cornerPath = new Path();
	    int cornerLength = 40;
	    
	    //left top
	    cornerPath.moveTo(rect.left, rect.top + cornerSize + cornerLength);
	    cornerPath.lineTo(rect.left, rect.top + cornerSize);
	    cornerPath.cubicTo(rect.left, rect.top + cornerSize, rect.left, rect.top, rect.left + cornerSize, rect.top);
	    cornerPath.lineTo(rect.left + cornerSize + cornerLength, rect.top);

	    //left bottom
	    cornerPath.moveTo(rect.left, rect.bottom - cornerSize - cornerLength);
	    cornerPath.lineTo(rect.left, rect.bottom - cornerSize);
	    cornerPath.cubicTo(rect.left, rect.bottom - cornerSize, rect.left, rect.bottom, rect.left + cornerSize, rect.bottom);
	    cornerPath.lineTo(rect.left + cornerSize + cornerLength, rect.bottom);
	    
	    //right top
	    cornerPath.moveTo(rect.right - cornerSize -cornerLength, rect.top);
	    cornerPath.lineTo(rect.right - cornerSize, rect.top);
	    cornerPath.cubicTo(rect.right - cornerSize, rect.top, rect.right, rect.top, rect.right, rect.top + cornerSize);
	    cornerPath.lineTo(rect.right, rect.top + cornerSize + cornerLength);

	    // right bottom
	    cornerPath.moveTo(rect.right, rect.bottom - cornerSize -cornerLength);
	    cornerPath.lineTo(rect.right, rect.bottom - cornerSize);
	    cornerPath.cubicTo(rect.right, rect.bottom - cornerSize, rect.right, rect.bottom, rect.right - cornerSize, rect.bottom);
	    cornerPath.lineTo(rect.right - cornerSize - cornerLength, rect.bottom);
	    
	    canvas.drawPath(cornerPath, paint);
	
	    // These fill the edge gaps between the corner marks. On a 250 px wide frame, 65 px is
	    // covered at each end, leaving a 120 px white line on top and bottom.
	    Path dotsPath = new Path();
	    dotsPath.moveTo(rect.left + cornerSize + cornerLength, rect.top);
	    dotsPath.lineTo(rect.right - cornerSize - cornerLength, rect.top);
	    
	    dotsPath.moveTo(rect.right, rect.top + cornerSize + cornerLength);
	    dotsPath.lineTo(rect.right, rect.bottom - cornerSize - cornerLength);
	    
	    dotsPath.moveTo(rect.right - cornerSize - cornerLength, rect.bottom);
	    dotsPath.lineTo(rect.left + cornerSize + cornerLength, rect.bottom);
	    
	    dotsPath.moveTo(rect.left, rect.bottom - cornerSize - cornerLength);
	    dotsPath.lineTo(rect.left, rect.top + cornerSize + cornerLength);

	    paint.setColor(Color.WHITE);
	    paint.setStrokeWidth(2);
	    canvas.drawPath(dotsPath, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// The framing rect only gates drawing here; the frame geometry comes from this view's own
		// fields.
		if (CameraManager.get().getFramingRect() == null) {
			return;
		}
        drawScanFrame(canvas);
        

	}


}
