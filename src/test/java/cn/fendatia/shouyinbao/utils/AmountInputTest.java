/*
 * Checks keyboard amount entry and decimal helpers by their results alone. Keystrokes are mapped
 * through SwtKeyCodeType.keyValue and fed one at a time to MoneyCalcUtils.inputValue, and the
 * arithmetic is compared with a delta of 0.
 */
package cn.fendatia.shouyinbao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.fendatia.common.utils.DoubleArith;
import cn.fendatia.common.utils.MoneyUtil;
import cn.fendatia.types.SwtKeyCodeType;

import org.eclipse.swt.SWT;
import org.junit.Test;

public class AmountInputTest {

    @Test
    public void mainAndKeypadKeysTypeTheAmount() {
        String amount = "0.00";
        // Traced: starting from "0.00", the keys 1, 2, point, 5, 9, 7 must end as "12.59". The
        // starting value is replaced, and the third decimal digit is dropped.
        for (int key : new int[] {'1', SWT.KEYPAD_2, SWT.KEYPAD_DECIMAL, '5', SWT.KEYPAD_9, '7'}) {
            amount = MoneyCalcUtils.inputValue(amount, SwtKeyCodeType.keyValue(key));
        }
        assertEquals("12.59", amount);
        assertEquals(".", SwtKeyCodeType.keyValue('.'));
        assertFalse(SwtKeyCodeType.isComposeNumber('A'));
        assertFalse(SwtKeyCodeType.isComposeNumber(SWT.KEYPAD_CR));
    }

    @Test
    public void inputRules() {
        assertEquals("7", MoneyCalcUtils.inputValue("0", "7"));
        assertEquals("0.", MoneyCalcUtils.inputValue("0", "."));
        // A sixth integer digit is expected to be refused, leaving "12345".
        assertEquals("12345", MoneyCalcUtils.inputValue("12345", "6"));
        assertEquals(0.5, MoneyCalcUtils.getMoney(".5"), 0);
        assertEquals(12.0, MoneyCalcUtils.getMoney("12."), 0);
    }

    @Test
    public void exactArithmeticAndHalfUpRounding() {
        // A delta of 0 demands exact results, so a plain double sum would fail here: 0.1 + 0.2
        // gives 0.30000000000000004.
        assertEquals(0.3, DoubleArith.add(0.1, 0.2), 0);
        assertEquals(0.1, DoubleArith.sub(1.0, 0.9), 0);
        assertEquals(3.3, DoubleArith.mul(1.1, 3), 0);
        assertEquals(3.3333333333, DoubleArith.div(10, 3), 0);
        assertEquals(2.35, DoubleArith.round(2.345, 2), 0);
        assertEquals(0.2, MoneyUtil.add(0.05, 0.1), 0);
    }
}
