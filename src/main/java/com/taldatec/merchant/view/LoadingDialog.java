/*
 * A ProgressDialog whose content is built in code: a black rounded square holding an image read
 * from app assets, with a row of two dots below it that blink in turn. Pixel sizes are converted
 * from dp in the constructor. The layout and the two looping dot animations are created in
 * onCreate, started in show and stopped in dismiss. Static helpers build round drawables,
 * per-state round backgrounds and drawables decoded from assets.
 */
package com.taldatec.merchant.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldatec.merchant.utils.DensityUtils;

import java.io.IOException;
import java.io.InputStream;

public class LoadingDialog extends ProgressDialog {

	private AnimationDrawable firstAnimation;
	private AnimationDrawable secondAnimation;
	private Context context;
	private int height;
	private int width;
	private int imageHeight;
	private int imageWidth;

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
		width = DensityUtils.dp2px(context, 120.0F);
		height = DensityUtils.dp2px(context, 120.0F);
		imageWidth = DensityUtils.dp2px(context, 65.0F);
		imageHeight = DensityUtils.dp2px(context, 65.0F);
	}

	/**
	 * Consumes only the first back-key event, where the repeat count is 0, by returning true.
	 * Repeated back events and all other keys return false and pass through.
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Opens the named asset, decodes it and closes the stream. On IOException it prints the trace
	 * and returns null, so callers must check for null.
	 */
	public static Drawable loadAssetDrawable(Context context,
			String fileName) {
		AssetManager assetManager = context.getAssets();
		try {
			InputStream inputStream = assetManager.open(fileName);
			Drawable drawable = Drawable.createFromStream(
					inputStream, fileName);
			inputStream.close();
			return drawable;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A corner radius or stroke width of 0 or less is skipped, giving square corners or no
	 * outline. With radius dotSize/2 and stroke 0, the result is a filled circle.
	 */
	public static GradientDrawable createRoundDrawable(int color,
			int cornerRadius, int strokeWidth, int strokeColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(color);
		if (cornerRadius > 0) {
			gradientDrawable.setCornerRadius(cornerRadius);
		}
		if (strokeWidth > 0) {
			gradientDrawable.setStroke(strokeWidth, strokeColor);
		}
		return gradientDrawable;
	}

	/**
	 * states and colors are paired by index, so colors must have at least as many entries as
	 * states. Uses setBackground from API 16 up and setBackgroundDrawable below that.
	 */
	public static View setStateBackground(View view,
			int[][] states, int[] colors, int radius) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		for (int i = 0; i < states.length; i++) {
			RoundRectDrawable roundRectDrawable = new RoundRectDrawable(
					colors[i], radius);
			stateListDrawable.addState(states[i], roundRectDrawable);
		}
		if (Build.VERSION.SDK_INT >= 16)
			view.setBackground(stateListDrawable);
		else {
			view.setBackgroundDrawable(stateListDrawable);
		}
		return view;
	}

	/**
	 * Sizes the window to width by height with a transparent background, so only the rounded
	 * content is drawn.
	 */
	private void buildLayout() {
		Window window = getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.width = width;
		windowParams.height = height;
		window.setAttributes(windowParams);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		RelativeLayout rootLayout = new RelativeLayout(this.context);
		WindowManager.LayoutParams rootParams = new WindowManager.LayoutParams(
				width, height);
		rootLayout.setLayoutParams(rootParams);
		// A single empty state set matches every view state, so the background is always the black
		// rounded rectangle with a 20dp radius.
		setStateBackground(rootLayout, new int[][] { new int[0] },
				new int[] { Color.BLACK }, DensityUtils.dp2px(context, 20.0F));
		setContentView(rootLayout);
		ImageView loadingImage = new ImageView(this.context);
		// A fixed id is needed so the dots row can be placed below this image with a
		// RelativeLayout rule.
		loadingImage.setId(34);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				imageWidth, imageHeight);
		imageParams.width = imageWidth;
		imageParams.height = imageHeight;
		imageParams.topMargin = DensityUtils.dp2px(context, 22.0F);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		loadingImage.setLayoutParams(imageParams);
		Drawable loadingDrawable = loadAssetDrawable(this.context,
				"mobo_ic_loading.png");
		// If the asset cannot be decoded, the image view stays empty but the rest of the layout is
		// still built.
		if (loadingDrawable != null)
			loadingImage.setImageDrawable(loadingDrawable);
		rootLayout.addView(loadingImage);
		RelativeLayout.LayoutParams dotsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dotsParams.topMargin = DensityUtils.dp2px(context, 10.0F);
		dotsParams.addRule(RelativeLayout.BELOW, loadingImage.getId());
		dotsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		LinearLayout dotsLayout = new LinearLayout(this.context);
		dotsLayout.setLayoutParams(dotsParams);
		rootLayout.addView(dotsLayout);
		int dotSize = DensityUtils.dp2px(context, 8.0F);
		// A radius of half the side turns each square dot into a circle; for example, 8dp dots get
		// a 4dp radius.
		GradientDrawable brightDot = createRoundDrawable(
				Color.parseColor("#ffffff"), dotSize / 2, 0, 0);
		GradientDrawable dimDot = createRoundDrawable(
				Color.parseColor("#55ffffff"), dotSize / 2, 0, 0);
		// The two animations use the same frames in opposite order, each shown for 500 ms. One dot
		// is bright while the other is dim, and they swap every half second and keep looping.
		this.firstAnimation = new AnimationDrawable();
		this.firstAnimation.addFrame(brightDot, 500);
		this.firstAnimation.addFrame(dimDot, 500);
		this.firstAnimation.setOneShot(false);
		this.secondAnimation = new AnimationDrawable();
		this.secondAnimation.addFrame(dimDot, 500);
		this.secondAnimation.addFrame(brightDot, 500);
		this.secondAnimation.setOneShot(false);
		ImageView firstDot = new ImageView(this.context);
		LinearLayout.LayoutParams firstDotParams = new LinearLayout.LayoutParams(
				dotSize, dotSize);
		firstDot.setLayoutParams(firstDotParams);
		firstDot.setImageDrawable(this.firstAnimation);
		dotsLayout.addView(firstDot);
		ImageView secondDot = new ImageView(this.context);
		LinearLayout.LayoutParams secondDotParams = new LinearLayout.LayoutParams(
				dotSize, dotSize);
		secondDotParams.leftMargin = DensityUtils.dp2px(context, 8.0F);
		secondDot.setLayoutParams(secondDotParams);
		secondDot.setImageDrawable(this.secondAnimation);
		dotsLayout.addView(secondDot);
	}

	@Override
	public void dismiss() {
		// Both looping animations are stopped after the dialog closes.
		super.dismiss();
		if (this.firstAnimation != null)
			this.firstAnimation.stop();
		if (this.secondAnimation != null)
			this.secondAnimation.stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildLayout();
	}

	@Override
	public void show() {
		// On the first show, super.show runs onCreate, so the animations exist by the time they
		// are started here.
		super.show();
		if (this.firstAnimation != null)
			this.firstAnimation.start();
		if (this.secondAnimation != null)
			this.secondAnimation.start();
	}
}
