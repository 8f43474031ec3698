/*
 * Overlays the camera preview around the CameraManager framing rect with a mask and frame, a grid
 * image revealed downward inside the frame as a scan sweep, a hint text, and candidate result
 * points. Each onDraw advances the sweep and reposts itself after 10 ms for the frame area, so
 * once drawn the view keeps animating on its own. Fresh points are drawn large on the next draw,
 * then kept for one more draw as smaller, half-transparent dots.
 */
package com.taldatec.merchant.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.taldatec.merchant.R;
import com.taldatec.merchant.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the scanning rectangle and partial
 * transparency outside it, as well as the scan grid animation and result points.
 */
public final class ViewfinderView extends View {
	
	/** The current density of the screen */
	private static float density;
	
	/**
	 * Bottom edge, in view pixels, of the revealed grid; it grows by scanLineSpeed on each draw.
	 */
	private int scanLinePosition = 0;
	private int scanLineSpeed = 10;
	private int cornerLength;
	
	private Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int possibleResultColor;
	/**
	 * onDraw swaps in a fresh set, so each batch of points is drawn once at full size.
	 */
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastResultPoints;
	
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (15 * density);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		possibleResultColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	private void drawMaskAndCorners(Canvas canvas,Rect rect) {

	    // Separate from the field paint, so the stroke style and width set here do not carry over
	    // to the text.
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setColor(Color.parseColor("#b0000000"));
	    paint.setStrokeWidth(5);
	    
	    Path maskPath = new Path();
	    // Even-odd filling leaves the rounded inner outline unfilled, so only the area outside the
	    // frame is darkened.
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
	    // Both control points sit at the start and at the frame corner, rounding each corner over
	    // 25 px.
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

	    // STROKE makes the width of 5 apply to the orange corner marks: a 40 px run, a 25 px
	    // curve, then another 40 px run.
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
	    
	    // Thin white 2 px lines fill each edge between the corner marks, starting 65 px in from
	    // each corner.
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
	
	private void drawGrid(Canvas canvas,Rect rect,Paint paint) {
		
		// With a null source rect the whole bitmap is scaled into rect, so the grid stretches as
		// the sweep grows.
		BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.mipmap.qr_scan_grid);
		canvas.drawBitmap(d.getBitmap(), null, rect, paint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		
		// Advance the scan line; it wraps back to the frame top once it passes the frame bottom.
		scanLinePosition = scanLinePosition + this.scanLineSpeed;
		
		// After a wrap with frame top 300 and bottom 800, the rect bottom runs 310, 320, and so on
		// up to 800, which is 50 draws per sweep.
		Rect gridRect = new Rect();
        gridRect.left = frame.left;
        gridRect.top = frame.top;
        gridRect.right = frame.right;
        // Taken before the wrap check, so the draw that reaches the frame bottom still shows the
        // full grid, and the next draw restarts 10 below the frame top.
        gridRect.bottom = scanLinePosition;
        
        if(scanLinePosition >= frame.bottom)
        	scanLinePosition = frame.top;
        
        drawGrid(canvas, gridRect, paint);
		drawMaskAndCorners(canvas, frame);
		
		// Color first, then alpha, since setColor also resets the alpha; the bold hint text sits
		// 50 dp below the frame.
		paint.setColor(0xffffffff);
		paint.setTextSize(16.0f * density);
		paint.setAlpha(64);
		paint.setTypeface(Typeface.create("System", Typeface.BOLD));
		
		String sScanText = getResources().getString(R.string.scan_text);
		float textWidth = paint.measureText(sScanText);
		canvas.drawText(sScanText, (canvas.getWidth() - textWidth) / 2,
				frame.bottom + (50 * density), paint);
		
		Collection<ResultPoint> currentPossible = possibleResultPoints;
		Collection<ResultPoint> currentLast = lastResultPoints;

		// An empty batch also clears the older points, so dots vanish two draws after points stop
		// arriving.
		if (currentPossible.isEmpty()) {
			lastResultPoints = null;
		} else {
			possibleResultPoints = new HashSet<ResultPoint>(5);
			lastResultPoints = currentPossible;
			paint.setAlpha(0xFF);
			paint.setColor(possibleResultColor);
			for (ResultPoint point : currentPossible) {
				// Point coordinates are offset by the frame's top-left, so they are relative to
				// the frame.
				canvas.drawCircle(frame.left + point.getX(), frame.top
						+ point.getY(), 6.0f, paint);
			}
		}

		// The batch from the previous draw, shown at 3 px and half alpha.
		if (currentLast != null) {
			paint.setColor(possibleResultColor);
			paint.setAlpha(0x7F);
			for (ResultPoint point : currentLast) {
				canvas.drawCircle(frame.left + point.getX(), frame.top
						+ point.getY(), 3.0f, paint);
			}
		}

		// Request another update after 10 ms, invalidating only the frame area.
		postInvalidateDelayed(10L, frame.left, frame.top, frame.right,
				frame.bottom);

	}
}
