package com.taldatec.merchant.utils;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aesPadsWithZerosToTheBlockAndStripsThemBack() throws Exception {
        byte[] key = AesCrypto.generateKey();
        byte[] plain = "api=X&data={}".getBytes("UTF-8");

        byte[] cipher = AesCrypto.encrypt(plain, key);

        assertEquals(16, cipher.length);
        assertTrue(Arrays.equals(plain, AesCrypto.decrypt(cipher, key)));
        assertEquals(32, AesCrypto.encrypt(new byte[17], key).length);
    }

    @Test
    public void idCardCheckCharacterFollowsTheWeightedSum() {
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertTrue(IdCardValidator.isValid("110105194912310021".substring(0, 17) + "X"));
        assertFalse(IdCardValidator.isValid("110105194912310020"));
        assertFalse(IdCardValidator.isValid("11010519491231002"));
        assertFalse(IdCardValidator.isValid("1101051949123100A2"));
    }

    @Test
    public void moneyKeepsTwoDecimalsAndGroupsThousands() {
        assertEquals("0.00", MoneyFormat.format2(0));
        assertEquals("0.5", MoneyFormat.format2(0.5));
        assertEquals("1,234,567.80", MoneyFormat.format2(1234567.8));
    }

    @Test
    public void amountFilterTakesDigitsAndPointOnly() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        InputFilters.setAmountFilter(edit);
        for (String c : new String[]{"1", "a", "2", ".", "5", "-"}) {
            edit.append(c);
        }
        assertEquals("12.5", edit.getText().toString());
    }

    @Test
    public void idCardFilterTakesXOnlyAsTheEighteenthCharacter() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        InputFilters.setIdCardFilter(edit);
        edit.append("X");
        for (char c : "1101051949123100299".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        edit.getText().delete(17, 18);
        edit.append("X");
        assertEquals("11010519491231002X", edit.getText().toString());
    }
}
