/*
 * Custom keyboard panel that stands in for the system soft keyboard on a bound EditText, with an
 * optional title header. setEditText suppresses the soft keyboard, routes touch, focus, click and
 * Back events to show and hide, and finds the ancestor view to shift. show raises that view with
 * padding when the panel would cover the field, and hide restores it. setKeyboardType decides
 * whether the header and centre title appear.
 */
package com.taldatec.merchant.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * 自定义密码键盘
 */
@SuppressLint("NewApi")
public class Keyboard extends LinearLayout {

	/** 键盘类型 */
	public enum KeyboardType {

		/** 支付类型 */
		PayType,
		/** 普通类型 */
		NormalType,
		/** 弹出类型 */
		PopType;
	}

	// 密码监听接口
	public interface KeyboardPasswordListener {
	}

	/**
	 * Its window top marks the panel's upper edge when the lift is measured.
	 */
	private LinearLayout container;

	private View backgroundView;

	private EditText editText;

	/**
	 * Set on the first touch and never cleared; focus before any touch hides the panel.
	 */
	private boolean touched;

	private boolean lifted;

	Animation showAnimation;
	Animation hideAnimation;

	private int paddingTop;

	private int paddingBottom;

	private int paddingLeft;

	private int paddingRight;

	private KeyboardPasswordListener passwordListener;
	/** 键盘类型 */
	private KeyboardType type;

	private TextView centerTitle; // 中间标题

	private TextView rightTitle; // 右边标题

	private LinearLayout typeHeader; // 整个控件

	protected Keyboard() {

		super(null);
	}

	/** 根据EditText找到输入框的所有容器 */
	private View findBackgroundView(EditText editText) {

		// Returns the EditText's ancestor that is a direct child of this panel's FrameLayout
		// parent, or null when the EditText's parent is that FrameLayout.
		FrameLayout frameLayout = (FrameLayout) this.getParent();
		ViewGroup parent = (ViewGroup) editText.getParent();
		while (parent != frameLayout) {
			for (int i = 0; i < frameLayout.getChildCount(); i++) {
				System.out.println("backGround:" + i);
				View view = frameLayout.getChildAt(i);
				if (view == parent)
					return view;
			}
			parent = (ViewGroup) parent.getParent();
		}

		return null;
	}

	/** 上移 */
	private void applyLift(int length) {

		// The padding saved here is what restorePadding puts back; a top of 20 with length 200
		// becomes -180 while the bottom grows by 200.
		paddingTop = backgroundView.getPaddingTop();
		paddingBottom = backgroundView.getPaddingBottom();
		paddingLeft = backgroundView.getPaddingLeft();
		paddingRight = backgroundView.getPaddingRight();
		backgroundView.setPadding(paddingLeft, paddingTop - length, paddingRight, paddingBottom + length);
	}

	/** 隐藏键盘 */
	private void hide() {

		// Repeated calls do nothing; padding is put back only if show lifted it.
		if (getVisibility() == VISIBLE) {
			setVisibility(INVISIBLE);
			if (lifted)
				restorePadding();
			startAnimation(hideAnimation);
		}
	}

	private void restorePadding() {

		backgroundView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	private int getBackgroundLiftHeight() {

		// Example: a field top of 500 plus a height of 80 gives a bottom of 580; with the
		// container top at 600 the result is -20, so show does not lift.
		int editTextBottom[] = new int[2];
		editText.getLocationInWindow(editTextBottom);
		// 顶部到底部的距离=顶部到屏幕底部的距离+控件自身高
		editTextBottom[1] = editTextBottom[1] + editText.getHeight();
		int containerBottom[] = new int[2];
		container.getLocationInWindow(containerBottom);
		// 键盘y值起始位置，即键盘最顶部所处点
		int coverTop = containerBottom[1];

		return editTextBottom[1] - coverTop;
	}

	/**
	 * 显示键盘
	 */
	public void show() {

		// The guard stops a focus change and the click that follows it from lifting twice.
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
			int length = getBackgroundLiftHeight();
			// lifted records whether hide must restore the padding. With the EditText directly in the
			// FrameLayout there is no backgroundView to lift.
			lifted = (length > 0 && backgroundView != null);
			if (lifted) {
				applyLift(length);
			}
			startAnimation(showAnimation);

		}
	}

	/**
	 * 设置中间标题
	 */
	public void setCenterTitle(String titleString) {

		centerTitle.setText(titleString);
	}

	/**
	 * EditText初始化
	 * 
	 * @param editText
	 */
	public void setEditText(EditText editText) {

		// Call this only after the panel is inside its FrameLayout parent, since the lookup at the
		// end reads getParent().
		this.editText = editText;

		if (Build.VERSION.SDK_INT > 11) { // 表明是否隐藏虚拟键盘
			// API 11以上使用setShowSoftInputOnFocus
			try {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				// Reflection calls setShowSoftInputOnFocus(false), so focus does not open the
				// system keyboard; any failure is printed and ignored.
				setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(false);
				setSoftInputShownOnFocus.invoke(this.editText, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// 其余版本使用setInputType
			this.editText.setInputType(InputType.TYPE_NULL);
		}
		this.editText.setMovementMethod(null);
		this.editText.setLongClickable(false);
		this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				// Showing needs focus plus an earlier touch; focus gained otherwise, or focus
				// lost, hides the panel.
				if (hasFocus && touched) {
					show();

					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) Keyboard.this.editText.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(Keyboard.this.editText.getWindowToken(), 0);
				} else {
					hide();
				}
			}
		});
		this.editText.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (!touched)
					touched = true;
				// false keeps normal touch handling, so the field still takes focus and gets its
				// click.
				return false;
			}
		});
		this.editText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Covers clicks on a field that already has focus, where no focus change fires.
				show();
			}
		});
		this.editText.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_CALL:
				case KeyEvent.KEYCODE_ENDCALL:
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_POWER:
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_EXPLORER:
				case KeyEvent.KEYCODE_ENVELOPE:
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_FOCUS:
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_SEARCH:
					// These keys are left to the system.
					return false;
				case KeyEvent.KEYCODE_BACK:
					// The first Back press hides a visible panel and is consumed, and otherwise
					// passes through; repeats while the key is held are consumed.
					if (event.getRepeatCount() == 0) {
						if (isShown()) {
							hide();
							return true;
						}
						return false;
					}
					return true;
				default:
					// All other keys are consumed, so they never edit the field.
					return true;
				}
			}

		});

		backgroundView = findBackgroundView(this.editText);
		// A ScrollView's first child is the view that gets lifted.
		if (backgroundView instanceof ScrollView)
			backgroundView = ((ScrollView) backgroundView).getChildAt(0);
	}

	/** 设置监听 */
	public void setKeyboardPasswordFinishListener(KeyboardPasswordListener listener) {

		this.passwordListener = listener;
	}

	/**
	 * 设置键盘状态
	 *
	 */
	public void setKeyboardType(KeyboardType type) {

		this.type = type;

		// Only NormalType hides the header and centre title; PayType, PopType and a null type all
		// show them.
		if (this.type == KeyboardType.NormalType) { // 标记为正常状态的
			centerTitle.setVisibility(View.GONE);
			typeHeader.setVisibility(View.GONE);
		} else { // 标记为支付状态和弹出状态的
			centerTitle.setVisibility(View.VISIBLE);
			typeHeader.setVisibility(View.VISIBLE);
		}
	}

	/** 右侧标题 */
	public void setTitleRightTextView(String text, OnClickListener clickListener) {

		rightTitle.setText(text);
		// Replaces any earlier click listener on the right title.
		rightTitle.setOnClickListener(clickListener);
	}
}
