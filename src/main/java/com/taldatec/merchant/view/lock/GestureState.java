/*
 * Lists the steps of recording a gesture pattern and then confirming it. Each step holds a header
 * string resource and whether drawing is allowed in that step.
 */
package com.taldatec.merchant.view.lock;

import com.taldatec.merchant.R;

/**
 * 手势绘制的状态，每个状态对应一条提示文字及是否可继续绘制
 */
public enum GestureState {
	/** 初始状态，可选操作 */
	NeedFirst(R.string.lockpattern_recording_intro_header, true),
	/** 第一次绘制的点数有效,用于确认 */
	FirstValid(R.string.lockpattern_pattern_entered_header, false),
	/** 第一次绘制的点数 太少 */
	FirstTooShort(R.string.lockpattern_recording_incorrect_too_short, true),

	/**
	 * The confirm steps mirror the first draw: a wrong confirmation lets drawing continue, while a
	 * valid one disables it.
	 */
	NeedConfirm(R.string.lockpattern_need_to_confirm, true),
	ConfirmValid(R.string.lockpattern_pattern_confirmed_header, false),
	ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, true);

	public int headMsgRes;
	public boolean enable;

	GestureState(int headMsgRes, boolean enable) {
		this.headMsgRes = headMsgRes;
		this.enable = enable;
	}
}
