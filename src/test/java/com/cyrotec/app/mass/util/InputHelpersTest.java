/*
 * Drives the small input and display helpers through real Robolectric views. It covers the symbol
 * filter and the price watcher on an EditText, each with its toast, and the half-second
 * double-click guard. It also covers the view holder that caches children in a row's tag, and the
 * dp, sp and px conversions under a fixed screen configuration.
 */
package com.cyrotec.app.mass.util;

import android.text.InputFilter;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The input filters, the double-click guard, the view holder and the unit conversions.
 */
public class InputHelpersTest extends AppTestBase {

    @Test
    public void inputFilterRefusesSymbolsWithItsToast() {
        EditText edit = new EditText(app);
        edit.setFilters(new InputFilter[]{new EditTextInputFilter()});

        // Chinese text, digits, spaces, a hyphen and a full-width comma all pass without a toast;
        // appending angle brackets is refused whole and brings the toast.
        edit.setText("北京-上海 20吨，冷链");
        assertEquals("北京-上海 20吨，冷链", edit.getText().toString());
        assertFalse(ShadowToast.showedToast("只能输入中文、英文、数字和常用标点"));
        edit.append("<b>");
        assertEquals("北京-上海 20吨，冷链", edit.getText().toString());
        assertEquals("只能输入中文、英文、数字和常用标点", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceWatcherKeepsAWellFormedPrice() {
        EditText edit = new EditText(app);
        edit.addTextChangedListener(new PriceTextWatcher());

        // 12.345 is cut to two decimals, 12.34. 1234567 is cut to six digits, 123456, with the
        // too-long toast. A leading point is dropped, leaving 5, with the wrong-number toast.
        edit.setText("12.345");
        assertEquals("12.34", edit.getText().toString());
        assertFalse(ShadowToast.showedToast("输入的数字太长了"));
        edit.setText("1234567");
        assertEquals("123456", edit.getText().toString());
        assertEquals("输入的数字太长了", ShadowToast.getTextOfLatestToast());
        edit.setText(".5");
        assertEquals("5", edit.getText().toString());
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceWatcherClearsPastedBlanks() {
        EditText edit = new EditText(app);
        edit.addTextChangedListener(new PriceTextWatcher());

        // Text that is only blanks is cleared to empty, with the same toast as a badly formed
        // number.
        edit.setText("  ");
        assertEquals("", edit.getText().toString());
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondClickWithinHalfASecondIsQuick() throws Exception {
        // the guard reads the wall clock, and its last click outlives the test
        setStatic(OnSingleClickListenerUtil.class, "lastClickTime", 0L);
        // With the last click at 0, the first check is not quick and records the current time; the
        // second check, right after, is quick; after 550 ms, past the half second, it is not.
        assertFalse(OnSingleClickListenerUtil.isQuickDoubleClick());
        assertTrue(OnSingleClickListenerUtil.isQuickDoubleClick());
        Thread.sleep(550);
        assertFalse(OnSingleClickListenerUtil.isQuickDoubleClick());
    }

    @Test
    public void viewHolderKeepsWhatItFoundInTheRowsTag() {
        LinearLayout row = new LinearLayout(app);
        TextView name = new TextView(app);
        name.setId(7);
        row.addView(name);

        assertSame(name, ViewHolderUtil.get(row, 7));
        row.removeView(name);
        // The view is still found after it is removed from the row, because the first lookup
        // cached it by id in a SparseArray set as the row's tag.
        assertSame(name, ViewHolderUtil.get(row, 7));
        assertSame(name, ((SparseArray<?>) row.getTag()).get(7));
    }

    @Test
    @Config(qualifiers = "w360dp-xhdpi")
    public void displayUnitsFollowTheScreenDensity() {
        // w360dp at xhdpi gives density 2. So 360 dp is 720 px and 10 dp is 20 px, while 101 px is
        // 50.5 dp, which becomes 51. 14 sp gives 28 px, and 14 px gives 7 sp.
        assertEquals(720, DisplayUtil.getScreenWidth());
        assertEquals(20, DisplayUtil.dip2px(10));
        assertEquals(51, DisplayUtil.px2dip(101));
        assertEquals(28, DisplayUtil.sp2px(14));
        assertEquals(7, DisplayUtil.px2sp(14));
        assertTrue(DisplayUtil.isXhdpi());
    }
}
