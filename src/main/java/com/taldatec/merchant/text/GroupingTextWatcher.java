/*
 * Shows typed digits in groups of four separated by spaces. beforeTextChanged counts the old
 * spaces, onTextChanged copies the new text and decides whether to reformat, and afterTextChanged
 * rebuilds the spacing and moves the cursor.
 */
package com.taldatec.merchant.text;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 四位数字自动空格
 */
public class GroupingTextWatcher implements TextWatcher {

    private EditText editText;
    int lengthBefore = 0;
    int lengthAfter = 0;
    /**
     * Guards against the nested callbacks that setText causes. While it is true, the nested
     * onTextChanged clears it, so the nested afterTextChanged does nothing.
     */
    boolean pendingFormat = false;
    int cursorPos = 0;
    private StringBuffer digits = new StringBuffer();
    private char[] chars;
    int spaceCount = 0;

    public GroupingTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lengthBefore = s.length();
        if (digits.length() > 0)
            digits.delete(0, digits.length());

        spaceCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                spaceCount++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lengthAfter = s.length();
        digits.append(s.toString());
        // Texts of 3 characters or fewer, and edits that keep the same length, are left as typed.
        if (lengthAfter != lengthBefore && lengthAfter > 3 && !pendingFormat) {
            pendingFormat = true;
        } else {
            pendingFormat = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (pendingFormat) {
            cursorPos = editText.getSelectionEnd();
            int index = 0;
            while (index < digits.length()) {
                if (digits.charAt(index) == ' ') {
                    digits.deleteCharAt(index);
                } else {
                    index++;
                }
            }

            int space = 0;
            for (int i = 0; i < digits.length(); i++) {
                // Indexes 4, 9, 14 and so on each get a space as the buffer grows, so "123456789"
                // becomes "1234 5678 9". Exactly 8 digits end without a trailing space.
                if (i % 5 == 4) {
                    digits.insert(i, ' ');
                    space++;
                }
            }

            // When a fifth digit is typed, the old text has 0 spaces and the new one has 1, so the
            // cursor moves from 5 to 6, past the inserted space.
            if (space > spaceCount) {
                cursorPos = cursorPos + space - spaceCount;
            }

            chars = new char[digits.length()];
            digits.getChars(0, digits.length(), chars, 0);
            String str = digits.toString();
            if (cursorPos > str.length()) {
                cursorPos = str.length();
            } else if (cursorPos < 0) {
                cursorPos = 0;
            }
            editText.setText(str);
            Selection.setSelection(editText.getText(), cursorPos);
            pendingFormat = false;
        }
    }
}
