/*
 * Pins down the outputs of the small text helpers for known inputs. These cover price shortening
 * and formatting, unit conversion lists and multiples, and phone number validity. They also cover
 * strict date parsing, LogUtil's level filtering as seen through Robolectric's log shadow, and
 * ToastUtil's text.
 */
package com.cyrotec.app.util;

import android.util.Log;

import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Text and number helpers (StringUtil, JudgeDate, LogUtil, ToastUtil).
 */
public class TextHelpersTest extends AppTestBase {

    @Test
    public void priceUnitAndPhoneHelpers() {
        // getShortPrice divides by 100 and drops trailing zeros: 12345 gives 123.45 and 12300
        // gives 123.
        assertEquals("123.45", StringUtil.getShortPrice(12345));
        assertEquals("123", StringUtil.getShortPrice(12300));
        // Large values switch to units of 万: 25000000 / 100 = 250000, shown as 25万.
        assertEquals("25万", StringUtil.getShortPrice(25000000));
        assertEquals("1,234.5", StringUtil.getFormatPriceString(1234.5));
        assertEquals("\u00a55", StringUtil.getFormatPriceStringWithDollar(5.0));
        assertEquals("\u00a55.00", StringUtil.getFormatPriceStringWithHeader(5));

        assertEquals(List.of(0, 4, 7), StringUtil.getFullConversionUnit(7));
        assertEquals(2.0, StringUtil.getUnitMultiple(7, 0), 0);
        assertEquals(0.5, StringUtil.getUnitMultiple(0, 7), 0);
        // The two multiples above are each other's inverse; a pair with no conversion gives 0.
        assertEquals(0.0, StringUtil.getUnitMultiple(7, 3), 0);
        assertEquals(List.of(3), StringUtil.getBiggerConversionUnit(3));

        assertTrue(StringUtil.isValidPhoneNumber("13800138000"));
        // Ten digits is rejected, and so is eleven digits that do not start with 1.
        assertFalse(StringUtil.isValidPhoneNumber("1380013800"));
        assertFalse(StringUtil.isValidPhoneNumber("23800138000"));
    }

    @Test
    public void datesLogsAndToasts() {
        assertTrue(JudgeDate.isDate("2016-02-29", "yyyy-MM-dd"));
        // The parse is strict: 29 February exists in 2016 but not in 2015.
        assertFalse(JudgeDate.isDate("2015-02-29", "yyyy-MM-dd"));

        LogUtil.init(Log.WARN);
        LogUtil.d("wuliu-test", "dropped");
        LogUtil.w("wuliu-test", "kept");
        // The level is reset to VERBOSE before asserting so that WARN does not stay set for later
        // tests.
        LogUtil.init(Log.VERBOSE);
        assertEquals(1, ShadowLog.getLogsForTag("wuliu-test").size());
        assertEquals("kept", ShadowLog.getLogsForTag("wuliu-test").get(0).msg);

        ToastUtil.show("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
