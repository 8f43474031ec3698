/*
 * Numeric keypad that stands in for the system soft keyboard on a bound EditText and collects a
 * fixed-length PIN. setEditText routes the field's touch, focus, click and key events to show and
 * hide, and finds the ancestor view to shift. show lifts that view with padding when the pad would
 * cover the field, reshuffles the key order and clears the entry; hide restores the padding and
 * clears again. setPassword masks one slot per digit and, on the last slot, reports the full
 * string to the listener and posts hideRunnable.
 */
package com.taldatec.merchant.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomKeboard extends LinearLayout {

    /**
     * Receives the entered digits once every password slot is filled.
     */
    public interface PasswordFinishListener {

        void onPasswordComplete(String password);
    }

    /**
     * Builds one key view per entry of numbers; setNumbers must be called before the adapter is
     * attached, because getCount reads numbers.
     */
    private class KeyAdapter extends BaseAdapter {

        /**
         * The same params object is shared by every key view.
         */
        AbsListView.LayoutParams layoutParams;
        CustomKeboard keyboard;
        private List<Integer> numbers;


        public void setNumbers(List<Integer> numbers) {

            this.numbers = numbers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return numbers.size();
        }

        @Override
        public Object getItem(int position) {

            return numbers.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int i = numbers.get(position);
            // convertView is ignored, so each call builds a new key view.
            View childView;

            // 101为空白键，100为删除键，其余为数字键
            if (101 == i) {
                ImageButton btn = new ImageButton(keyboard.context);
                childView = btn;
                btn.setLayoutParams(layoutParams);
                btn.setBackgroundResource(R.drawable.selector_list_item);
            } else if (100 == i) {
                ImageButton btn = new ImageButton(keyboard.context);

                childView = btn;
                btn.setImageResource(R.mipmap.delete);
                btn.setLayoutParams(layoutParams);
                // Only this key gets deleteClickListener, and only digit keys get
                // numberClickListener; the blank key has none, so tapping it does nothing.
                btn.setOnClickListener(keyboard.deleteClickListener);
                childView.setBackgroundResource(R.drawable.selector_list_item);
            } else {

                Button btn = new Button(keyboard.context);

                childView = btn;
                btn.setText(String.valueOf(i));
                btn.setLayoutParams(layoutParams);
                btn.setTextColor(Color.parseColor("#282828"));

                btn.setTextSize(20);
                btn.setOnClickListener(keyboard.numberClickListener);

                childView.setBackgroundResource(R.drawable.selector_list_item);
            }
           

            return childView;
        }

    }

    private Integer[] numbers;

    /**
     * Shuffled pool plus the blank and delete markers, in display order.
     */
    private List<Integer> shuffledNumbers;

    /**
     * Its window position marks the keypad's top edge when the lift is measured.
     */
    private LinearLayout container;

    /**
     * Direct child of the parent FrameLayout that holds the EditText, or that ScrollView's first
     * child; null when the EditText sits directly in the FrameLayout.
     */
    private View backgroundView;

    /**
     * One masked slot per digit, filled left to right as currentIndex grows.
     */
    private TextView[] passwordViews;

    private int passwordLength;

    private PasswordFinishListener finishListener;

    /**
     * Index of the last filled slot; -1 after clearPassword means none is filled.
     */
    private int currentIndex;

    private StringBuffer password;

    private EditText editText;

    /**
     * Set on the first touch of the EditText and never cleared; focus gained before any touch
     * hides the pad instead of showing it.
     */
    private boolean touched;

    private boolean lifted;

    private Context context;

    private KeyAdapter adapter;

    private Handler handler;

    /**
     * Padding read just before a lift and put back by restorePadding.
     */
    private int paddingTop;

    private int paddingBottom;

    private int paddingLeft;

    private int paddingRight;

    Runnable hideRunnable;
    Animation showAnimation;
    Animation hideAnimation;
    View.OnClickListener numberClickListener;
    View.OnClickListener deleteClickListener;


    /**
     * Climbs from the EditText's parent and returns the first ancestor that is a direct child of
     * this keypad's parent, which must be a FrameLayout. For example, an EditText in LinearLayout
     * A inside the FrameLayout gives A. If the EditText's parent is the FrameLayout itself, the
     * loop never runs and null comes back.
     */
    private View findBackgroundView(EditText editText) {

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

    private void applyLift(int length) {

        // Saves the current padding for restorePadding, then moves content up by length: a top
        // padding of 20 with length 200 becomes -180, and the bottom grows by 200, so the total
        // vertical padding is unchanged.
        paddingTop = backgroundView.getPaddingTop();
        paddingBottom = backgroundView.getPaddingBottom();
        paddingLeft = backgroundView.getPaddingLeft();
        paddingRight = backgroundView.getPaddingRight();
        backgroundView.setPadding(paddingLeft, paddingTop - length, paddingRight, paddingBottom + length);
    }

    /**
     * 随机生成不重复的密码数字
     *
     * @param pool
     * @param pickCount
     * @return
     */
    private Integer[] pickRandomNumbers(Integer[] pool, int pickCount) {

        // Draws without replacement from a copy, so pool is untouched and no value repeats; if
        // pickCount exceeds the pool size, the remaining slots stay null.
        List<Integer> numberPools = new ArrayList<Integer>(Arrays.asList(pool));
        Integer[] pickArray = new Integer[pickCount];
        for (int i = 0; i < pickCount && numberPools.size() > 0; i++) {
            // Math.random() is below 1, so the index stays in range: with 3 left, 0.5 gives
            // floor(1.5) = 1.
            int random = (int) Math.floor(Math.random() * numberPools.size());
            pickArray[i] = numberPools.get(random);
            // remove(int) drops by position, not by value, because random is a primitive int.
            numberPools.remove(random);
        }
        return pickArray;
    }

    private void refreshNumbers() {

        Integer[] randomPasswordArray = pickRandomNumbers(numbers, numbers.length);
        shuffledNumbers = new ArrayList<Integer>();
        for (int i = 0; i < randomPasswordArray.length; i++) {
            shuffledNumbers.add(randomPasswordArray[i]);

        }
        // The blank goes in at index 9 and delete goes at the end; a pool of ten gives twelve
        // keys: nine shuffled digits, the blank, the tenth digit, then delete. The pool needs at
        // least nine entries.
        shuffledNumbers.add(9, 101);
        shuffledNumbers.add(100);
        if (adapter != null)
            adapter.setNumbers(shuffledNumbers);
    }

    /**
     * 清空密码框
     */
    private void clearPassword() {

        // Empties the buffer and sets currentIndex to -1, so the next digit fills slot 0.
        password.delete(0, password.length());
        currentIndex = -1;
        for (TextView textView : passwordViews) {
            textView.setText("");
        }
    }

    private void hide() {

        // Repeated calls do nothing; padding is put back only when show lifted it.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
            if (lifted)
                restorePadding();
            clearPassword();
            startAnimation(hideAnimation);
        }
    }

    private void restorePadding() {

        backgroundView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private int getBackgroundLiftHeight() {

        // Returns how far the EditText's bottom reaches below the keypad's top in window
        // coordinates: a field top of 900 plus a height of 100 gives 1000, and with the container
        // top at 800 the result is 200. A field wholly above the pad gives zero or less, meaning
        // no lift.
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

    private void setPassword(String s) {

        // Digits after the last slot is full are ignored. With passwordLength 6, the sixth call
        // moves currentIndex from 4 to 5, fires the listener with all six digits, then schedules
        // the hide.
        if (currentIndex < passwordLength - 1) {
            currentIndex++;
            passwordViews[currentIndex].setText("*");
            password.append(s);

            Logger.logError("currentIndex:" + currentIndex);
            if (currentIndex == passwordLength - 1) {
                if (finishListener != null)
                    finishListener.onPasswordComplete(password.toString());
                // The delay keeps the last masked slot on screen for 500 ms before hideRunnable
                // runs.
                handler.postDelayed(hideRunnable, 500);
            }
        }

    }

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

            // Each opening gets a new key order, and digits typed half-way before are dropped.
            refreshNumbers();
            clearPassword();
        }

    }

    /**
     * 自定义键盘框和键盘按键的位置关系，点击EditText时，
     * 键盘出现在EditText和Keyboard之间，
     * 若EditText与Keyboard之间的空隙高度少于键盘自身的高度，
     * 则父布局会弹起。
     *
     * @param editText
     */
    public void setEditText(EditText editText) {

        // Call this only after the keypad is inside its FrameLayout parent, since the background
        // lookup at the end reads getParent().
        this.editText = editText;

        if (Build.VERSION.SDK_INT > 11) { // 表明是否隐藏虚拟键盘
            // API 11以上使用setShowSoftInputOnFocus
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                // Reflection calls setShowSoftInputOnFocus(false), so focusing the field does not
                // open the system keyboard; any failure is only printed.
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
        // With no movement method and no long-press, the field offers no cursor movement and no
        // selection menu.
        this.editText.setMovementMethod(null);
        this.editText.setLongClickable(false);
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Showing needs focus plus an earlier touch; any other focus change, including
                // losing focus, hides the pad.
                if (hasFocus && touched) {
                    show();

                    //  隐藏键盘
                    InputMethodManager imm = (InputMethodManager) CustomKeboard.this.editText
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            CustomKeboard.this.editText.getWindowToken(), 0);
                } else {
                    hide();
                }
            }
        });
        this.editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!touched)
                    touched = true;
                // Returning false keeps normal touch handling, so the field still takes focus and
                // gets its click.
                return false;
            }
        });
        this.editText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reopens the pad when the field already has focus, where no focus change would
                // fire.
                show();
            }
        });
        this.editText.setOnKeyListener(new OnKeyListener() {

            @Override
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
                        // These system and hardware keys keep their normal handling.
                        return false;
                    case KeyEvent.KEYCODE_BACK:
                        // The first Back press closes an open pad and is consumed; with the pad
                        // hidden it passes on, so Back works as usual; repeats while the key is
                        // held are swallowed.
                        if (event.getRepeatCount() == 0) {
                            if (isShown()) {
                                hide();
                                return true;
                            }
                            return false;
                        }
                        return true;
                    default:
                        // Every other key is consumed, so hardware keys cannot type into the
                        // field.
                        return true;
                }
            }

        });

        backgroundView = findBackgroundView(this.editText);
        // For a ScrollView, its scrolled first child is the view that gets lifted.
        if (backgroundView instanceof ScrollView)
            backgroundView = ((ScrollView) backgroundView).getChildAt(0);
    }

    public void setOnKeyboardFinishListener(PasswordFinishListener listener) {

        this.finishListener = listener;
    }

    protected CustomKeboard() {

        super(null);
    }

}
