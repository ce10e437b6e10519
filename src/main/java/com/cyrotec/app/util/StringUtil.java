/*
 * Static helpers for an Android app: parsing an in-app link tag, shortening province names,
 * joining lists, formatting prices and numbers, converting between four numeric unit codes,
 * checking phone, ID and character input, Base64 object serialization, finding cached video files,
 * grouping bank-card digits in an EditText, spotting characters outside accepted ranges, and SHA-1
 * hex digests. The methods do not call one another except for a few small helpers (getShortPrice
 * uses subZeroAndDot, findFilePathFromURL uses getFileNameFromURL, containsEmoji uses
 * isEmojiCharacter). Shared state is limited to static tables: the date map, filled on first use,
 * and the locality suffix list, filled by its init method. The three unit methods go together: the
 * conversion lists name the target codes for which getUnitMultiple has factors.
 */
package com.cyrotec.app.util;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.BuildConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Public log tag; Object2String logs under its own tag instead.
     */
    public static final String TAG = "yp";

    /**
     * Both groups are greedy (.*), so one match can run from the first <yp href=" to the last
     * </yp> in the text.
     */
    private static String patternStr = "<yp href=\"(.*)\">(.*)</yp>";
    /**
     * eg:<yp href="yp://page/order_list?role=0">所有订单</yp>
     */
    private static Pattern pattern = Pattern.compile(patternStr);

    public static ArrayList<String> parsePageJumpUrl(String text) {
        ArrayList<String> successString = null;

        Matcher matcher = pattern.matcher(text);

        //汇聚的集合
        if (matcher.find()) {
            successString = new ArrayList<>();
            successString.add(matcher.group(0));
            successString.add(matcher.group(1));
            successString.add(matcher.group(2));

        }

        return successString;
    }

    /**
     * Null or empty gives "". A name ending in 省 is cut at its first 省, so "广东省" becomes "广东". The
     * listed regions are matched by prefix and reduced to that prefix. Anything else, such as a
     * name ending in 市, comes back unchanged.
     */
    public static String getSimplifiedProvinceName(String longProvinceName) {
        String provinceName = "";
        if (TextUtils.isEmpty(longProvinceName)) {
            provinceName = "";
        } else if (longProvinceName.endsWith("省")) {
            provinceName = longProvinceName.substring(0, longProvinceName.indexOf("省"));
        } else if (longProvinceName.startsWith("西藏")) {
            provinceName = "西藏";
        } else if (longProvinceName.startsWith("新疆")) {
            provinceName = "新疆";
        } else if (longProvinceName.startsWith("广西")) {
            provinceName = "广西";
        } else if (longProvinceName.startsWith("宁夏")) {
            provinceName = "宁夏";
        } else if (longProvinceName.startsWith("内蒙古")) {
            provinceName = "内蒙古";
        } else if (longProvinceName.startsWith("宁夏")) {
            provinceName = "宁夏";
        } else if (longProvinceName.startsWith("香港")) {
            provinceName = "香港";
        } else if (longProvinceName.startsWith("澳门")) {
            provinceName = "澳门";
        } else {
            provinceName = longProvinceName;
        }
        return provinceName;
    }

    /**
     * Puts token between items and none at the ends: ["a","b","c"] with "," gives "a,b,c". An
     * empty list gives "", and a null list or token gives null. The flag skips the separator
     * before the first item, and a null element is appended as "null".
     */
    public static String StringlistToString(List<String> listitem, String token) {
        if (token == null || listitem == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean flag = false;
        for (String i : listitem) {
            if (flag) {
                sb.append(token);
            } else {
                flag = true;
            }
            sb.append(i);
        }
        return sb.toString();
    }

    public static String getFormatPriceStringWithHeader(double price) {
        // The Locale.CHINA currency format adds the locale's currency symbol and grouping and
        // keeps the currency's minimum of two decimals. Capping the maximum at 2 rounds 3.456 to
        // 3.46, and 12.5 still prints as 12.50.
        NumberFormat priceformat = NumberFormat.getCurrencyInstance(Locale.CHINA);
        priceformat.setMaximumFractionDigits(2);
        return priceformat.format(price);
    }

    public static boolean isMatched(String key, String target) {
        // True when key occurs anywhere in target. An empty key always matches, and a null on
        // either side gives false.
        return target != null && key != null && target.indexOf(key) >= 0;
    }

    public static int getDeflutUnit() {
        // Fixed default code; it is one of the four codes the conversion methods below support.
        return 7;
    }

    /**
     * 获取可以转换的单位，单位为0/4/7/10之一时返回0/4/7/10，否则只返回本身
     */
    public static List<Integer> getBiggerConversionUnit(int unit) {
        // Any of the four supported codes yields the full list [0, 4, 7, 10], whichever was
        // passed. Any other code yields a one-element list holding just that code.
        List<Integer> units = new ArrayList<Integer>();
        switch (unit) {
            case 0:
            case 4:
            case 7:
            case 10:
                units.add(0);
                units.add(4);
                units.add(7);
                units.add(10);
                break;
            default:
                units.add(unit);
                break;
        }
        return units;
    }

    /**
     * 获取可以转换的单位，单位为0/4/7/10之一时返回0/4/7/10中不大于本身的单位（至少包含0和4），否则只返回本身
     */
    public static List<Integer> getFullConversionUnit(int unit) {
        // Supported codes come back in ascending order up to the given one, except that 0 also
        // gets 4: 0 and 4 give [0, 4], 7 gives [0, 4, 7], 10 gives all four, and any other code
        // gives [unit].
        List<Integer> units = new ArrayList<Integer>();
        switch (unit) {
            case 0:
                units.add(0);
                units.add(4);
                break;
            case 4:
                units.add(0);
                units.add(4);
                break;
            case 7:
                units.add(0);
                units.add(4);
                units.add(7);
                break;
            case 10:
                units.add(0);
                units.add(4);
                units.add(7);
                units.add(10);
                break;
            default:
                units.add(unit);
                break;
        }
        return units;
    }

    /**
     * 两个单位之间的换算倍数，不支持的转换单位返回0，不支持的单位返回1
     *
     * @param unit
     * @param conversionUnit
     */
    public static double getUnitMultiple(int unit, int conversionUnit) {

        // Starting at 1.0 means an unknown source code, and any code converted to itself, returns
        // 1.0. Only an unknown target under a known source sets it to 0.0.
        double multiple = 1.0;

        // Factors in opposite directions multiply to 1: (4, 7) is 0.0005 and (7, 4) is 2000.0, (0,
        // 10) is 0.001 and (10, 0) is 1000.0.
        switch (unit) {

            case 0:
                switch (conversionUnit) {
                    case 0:
                        break;
                    case 4:
                        multiple = 1000.0;
                        break;
                    case 7:
                        multiple = 0.5;
                        break;
                    case 10:
                        multiple = 0.001;
                        break;
                    default:
                        multiple = 0.0;
                        break;
                }
                break;

            case 4:
                switch (conversionUnit) {
                    case 0:
                        multiple = 0.001;
                        break;
                    case 4:
                        break;
                    case 7:
                        multiple = 0.0005;
                        break;
                    case 10:
                        multiple = 1e-06;
                        break;
                    default:
                        multiple = 0.0;
                        break;
                }
                break;

            case 7:
                switch (conversionUnit) {
                    case 0:
                        multiple = 2.0;
                        break;
                    case 4:
                        multiple = 2000.0;
                        break;
                    case 7:
                        break;
                    case 10:
                        multiple = 0.002;
                        break;
                    default:
                        multiple = 0.0;
                        break;
                }
                break;

            case 10:
                switch (conversionUnit) {
                    case 0:
                        multiple = 1000.0;
                        break;
                    case 4:
                        multiple = 1E06;
                        break;
                    case 7:
                        multiple = 500.0;
                        break;
                    case 10:
                        break;
                    default:
                        multiple = 0.0;
                        break;
                }
                break;
            default:
                break;
        }

        return multiple;
    }

    public static String getShortPrice(double priceFen) {
        // Below 1,000,000 the value is divided by 100, so 12345 gives "123.45". From 1,000,000 up
        // it is divided by 1,000,000 and gets 万, so 2500000 gives "2.5万". Concatenating a double
        // yields text like "1500.0", which subZeroAndDot trims to "1500".
        if (priceFen < 1000000) {
            return StringUtil.subZeroAndDot("" + (priceFen / 100));
        } else {
            return StringUtil.subZeroAndDot("" + (priceFen / 1000000)) + "万";
        }
    }


    /**
     * 去掉最后多余的0，并且如果有必要，清除最后的.
     *
     * @param s
     * @return
     */
    public static String subZeroAndDot(String s) {
        // Only text with a dot after its first character is changed, so "100" keeps its zeros. The
        // first replace removes all trailing zeros ("12.50" to "12.5", "3.00" to "3."), and the
        // second removes a dangling dot ("3." to "3").
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    private static HashMap<Integer, String> dateMonthMap;
    private static ArrayList<String> endingChars4Locality;

    private static HashMap<Integer, String> priceMap;
    private static HashMap<Integer, String> transactionStatus2Desc;

    /**
     * Replaces the static list with a new one on each call, so repeated calls do not stack
     * duplicate entries.
     */
    public static void initEndingChars4Locality() {
        endingChars4Locality = new ArrayList<String>();
        endingChars4Locality.add("省");
        endingChars4Locality.add("市");
        endingChars4Locality.add("区");
        endingChars4Locality.add("县");
        endingChars4Locality.add("自治区");
        endingChars4Locality.add("壮族自治区");
        endingChars4Locality.add("回族自治区");
        endingChars4Locality.add("维吾尔族自治区");
        endingChars4Locality.add("地区");
        endingChars4Locality.add("州");
        endingChars4Locality.add("旗");
        endingChars4Locality.add("盟");
        endingChars4Locality.add("自治州");
        endingChars4Locality.add("自治县");
        endingChars4Locality.add("藏族自治州");
        endingChars4Locality.add("蒙古族藏族自治州");
        endingChars4Locality.add("蒙古族自治县");
        endingChars4Locality.add("彝族自治县");
        endingChars4Locality.add("彝族回族自治县");
        endingChars4Locality.add("回族彝族自治县");
        endingChars4Locality.add("彝族苗族自治县");
    }

    /**
     * 验证 手机号是否有效
     *
     * @param mobile
     * @return
     */
    public static boolean isValidPhoneNumber(String mobile) {
        // Accepts exactly eleven ASCII digits whose first is 1. Null gives false.
        if (mobile == null)
            return false;
        return mobile.matches(VALID_MOBILE_PHONE_REG);
    }

    private static final String VALID_MOBILE_PHONE_REG = "^[1][0-9]{10}$";

    public static boolean isNumeric(String str) {
        // The star also matches zero digits, so "" returns true. Only ASCII 0-9 count, and a null
        // str throws NullPointerException from matcher.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static String getDateString(int dateResourceId) {
        // Zero is treated as 11. The tens part becomes the month and the last digit picks 上旬, 中旬
        // or 下旬 from the map, so 11 gives "1月上旬" and 123 gives "12月下旬".
        if (dateResourceId == 0) {
            dateResourceId = 11;
        }
        // Built on the first call and reused after that.
        if (dateMonthMap == null) {
            dateMonthMap = new HashMap<Integer, String>();
            dateMonthMap.put(1, "上旬");
            dateMonthMap.put(2, "中旬");
            dateMonthMap.put(3, "下旬");
        }
        String month = dateResourceId / 10 + "月";
        int monthType = dateResourceId % 10;
        return month + dateMonthMap.get(monthType);
    }

    /**
     * 读取整型
     *
     * @param intent
     * @return
     */
    public static int stringExtra2Integer(Intent intent, String key, int defaultValue) {
        int result;
        try {
            // A missing extra makes getStringExtra return null, and parseInt(null) throws
            // NumberFormatException just as non-numeric or out-of-range text does, so all of these
            // return defaultValue.
            result = Integer.parseInt(intent.getStringExtra(key));
        } catch (NumberFormatException e) {
            result = defaultValue;
        }
        return result;
    }

    public static long stringExtra2Long(Intent intent, String key, long defaultValue) {
        long result;
        try {
            // Same fallback as stringExtra2Integer: absent, non-numeric or out-of-range text
            // returns defaultValue.
            result = Long.parseLong(intent.getStringExtra(key));
        } catch (NumberFormatException e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * 查看字符串中某个字符第n次出现时的索引
     *
     * @param str
     * @param ch
     * @param n
     * @return
     */
    public static int nthIndexOf(String str, String ch, int n) {
        int i;
        // Each search starts one past the previous hit, so overlapping occurrences of a longer ch
        // count separately. Returns -1 when there are fewer than n hits, and n of 1 or less
        // returns the first hit. For "a,b,c" with "," and n = 2, the first hit is 1, the loop runs
        // once and returns 3.
        for (i = str.indexOf(ch, 0); n-- > 1 && i != -1; )
            i = str.indexOf(ch, i + 1);
        return i;
    }

    /**
     * 验证身份证号是否有效
     *
     * @param idCard
     * @return
     */
    public static boolean isValidIdCardNo(String idCard) {
        boolean result = false;
        // Tests length and pattern only. The text must be 15 or 18 characters, and once
        // lower-cased it must be all digits, with at most one x allowed only as the last
        // character. So 17 digits plus X pass, while an x anywhere else fails.
        if (idCard.length() == 15 || idCard.length() == 18) {
            String idNormalized = idCard.toLowerCase();
            if ((!idNormalized.contains("x") || (idNormalized.endsWith("x") && idNormalized.indexOf("x") >= idNormalized.length() - 1))
                    && idNormalized.matches("[0-9]+x?"))
                result = true;
        }
        return result;
    }

    /**
     * 序列化任意对象
     *
     * @param obj
     * @return
     * @throws IOException
     */
    public static String Object2String(Object obj) throws IOException {
        //序列化
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Java serialization needs obj and everything it references to be Serializable; otherwise
        // writeObject throws NotSerializableException, an IOException. Base64.DEFAULT breaks long
        // output into lines, which the DEFAULT decode in string2Object accepts.
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(obj);
        String resultString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        // Debug builds log the whole encoded string.
        if (BuildConfig.DEBUG) {
            Log.d("Object2String", resultString);
        }
        return resultString;
    }

    /**
     * 反序列化为对象
     *
     * @param resultString
     * @return 返回的是Object的临时对象，需要通过强转转成自己的这些对象
     * @throws StreamCorruptedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object string2Object(String resultString) throws StreamCorruptedException, IOException, ClassNotFoundException {
        // Reverses Object2String: Base64-decodes with the same DEFAULT flag, then reads one
        // object. Malformed Base64 makes decode throw IllegalArgumentException, and a class in the
        // stream that cannot be loaded causes ClassNotFoundException.
        byte[] bt = Base64.decode(resultString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bt);
        //反序列化
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        return object;

    }

    /**
     * @param downLoadUrl
     * @return 获取下载文件的名字
     */
    public static String getFileNameFromURL(String downLoadUrl) {
        String name = null;
        try {
            // Takes the text after the last File.separator, so "x/y/a.mp4" gives "a.mp4". With no
            // separator, lastIndexOf returns -1 and the whole string comes back. Null or empty
            // input returns null.
            if (!TextUtils.isEmpty(downLoadUrl))
                name = downLoadUrl.substring(downLoadUrl.lastIndexOf(File.separator) + 1);
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * @param downLoadUrl
     * @return 获取已缓存文件的本地文件路径
     */
    public static String findFilePathFromURL(String downLoadUrl) {
        String filePath = null;
        // Looks in the cached-video directory first and only then in the recorded-video directory.
        // It returns the first path that exists as a regular file, or null. Paths are built by
        // plain concatenation, so the directory constants need a trailing separator for the name
        // to land inside them.
        String fileName = StringUtil.getFileNameFromURL(downLoadUrl);
        if (!TextUtils.isEmpty(fileName)) {
            File fileCache = new File(BaseAppConstants.MASS_CACHED_VIDEO_DIRECTORY + fileName);
            if (fileCache.exists() && fileCache.isFile()) {
                filePath = BaseAppConstants.MASS_CACHED_VIDEO_DIRECTORY + fileName;
            } else {
                File fileSave = new File(BaseAppConstants.MASS_RECORDED_VIDEO_DIRECTORY + fileName);
                if (fileSave.exists() && fileSave.isFile()) {
                    filePath = BaseAppConstants.MASS_RECORDED_VIDEO_DIRECTORY + fileName;
                }
            }
        }
        return filePath;
    }

    public static String getFormatPriceString(double price) {

        // Plain number format with the locale's grouping and at most two decimals: 12345.678 gives
        // "12,345.68" and 12.5 stays "12.5".
        NumberFormat priceformat = NumberFormat.getNumberInstance(Locale.CHINA);
        priceformat.setMaximumFractionDigits(2);
        return priceformat.format(price);
    }

    public static String getFormatPriceStringWithDollar(double price) {
        // Setting the minimum fraction digits to 0 drops the currency's two fixed decimals, so
        // 12.0 prints as the symbol plus "12" and 12.5 as the symbol plus "12.5".
        NumberFormat priceformat = NumberFormat.getCurrencyInstance(Locale.CHINA);
        priceformat.setMaximumFractionDigits(2);
        priceformat.setMinimumFractionDigits(0);
        return priceformat.format(price);
    }

    public static String valueOf(Double value) {
        // Uses the default locale, so the decimal separator follows the device. With grouping off
        // and up to seven decimals, 1234567.123456789 gives "1234567.1234568" in an English
        // locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(7);
        nf.setMaximumIntegerDigits(20);
        nf.setMinimumIntegerDigits(1);
        nf.setGroupingUsed(false);
        String str = nf.format(value);
        return str;
    }

    public static String valueOf(Long value) {
        // Same settings as the Double overload; for whole numbers the fraction limits have no
        // effect, so 1234567 gives "1234567".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(7);
        nf.setMaximumIntegerDigits(20);
        nf.setMinimumIntegerDigits(1);
        nf.setGroupingUsed(false);
        return nf.format(value);
    }

    /**
     * 整数时去掉小数部分（9.0 显示为 9）
     */
    public static String getNumberStringWithZeroTrimmed(double number) {
        // number % 1 is 0 only for whole values, which are printed through a long cast: 9.0 gives
        // "9" and 9.5 gives "9.5".
        if (number % 1 == 0) {
            return (long) number + "";
        } else {
            return number + "";
        }
    }

    /**
     * 按给定的分隔符进行银行卡划分，分四位加分隔符的格式 （xxxx xxxx xxxx xxxx）
     *
     * @param devide 分隔符
     */
    public static void splitBankAccountWithDivider(final EditText editText, final char devide) {
        // The three callbacks share the fields below. beforeTextChanged clears the buffer and
        // counts the dividers already present. onTextChanged copies the new text into the buffer
        // and decides whether to reformat. afterTextChanged rebuilds the grouped text, writes it
        // back and places the cursor.
        editText.addTextChangedListener(new TextWatcher() {
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;  // 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;//记录空格出现时的个数

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Reformats only when the length changed and is above 3. afterTextChanged calls
                // setText while isChanged is still true, so the nested onTextChanged takes the
                // else branch and clears it, the nested afterTextChanged does nothing, and the
                // watcher does not recurse.
                if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == devide) {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = editText.getSelectionEnd();
                    int index = 0;
                    // Removes every divider first. index advances only when nothing was deleted,
                    // so adjacent dividers are all removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == devide) {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }

                    }

                    index = 0;
                    int konggeNumberC = 0;//记录空格出现时的个数
                    while (index < buffer.length()) {
                        // Each of these positions sits just after a group of four characters plus
                        // its divider in the growing buffer, so "12345678" becomes "1234 5678"
                        // with a space divider. At most five dividers are inserted, and anything
                        // past the fifth is left as one unbroken tail.
                        if (index == 4 || index == 9 || index == 14 || index == 19 || index == 24) {
                            buffer.insert(index, devide);
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // The cursor moves right by the number of dividers gained. Typing a fifth
                    // digit after "1234" adds one divider, so a cursor at 5 moves to 6. When
                    // dividers are lost the cursor stays put, and it is then clamped to the new
                    // length.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    editText.setText(str);
                    Editable etable = editText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });
    }

    /**
     * 判断是否是中文字符、非特殊符号的ASCII字符或者中文标点、全角半角字符
     *
     * @param str
     * @return
     */
    public static boolean isValidChars(String str) {
        boolean result = false;
        // Null or empty gives false. Otherwise each character must be a CJK ideograph, an ASCII
        // character not in invalidAsciiChars (letters, digits, space, '-', '_' and control
        // characters pass), or in the CJK punctuation, general punctuation, half/full-width or
        // Specials blocks. The first character that fails returns false, so surrogate halves of
        // characters above U+FFFF always fail.
        if (!TextUtils.isEmpty(str)) {
            char singleChar;
            for (int i = 0; i < str.length(); i++) {
                singleChar = str.charAt(i);
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(singleChar);
                if (!(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                        (ub == Character.UnicodeBlock.BASIC_LATIN && !invalidAsciiChars.contains(singleChar + ""))
                        || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                        || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                        || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                        || ub == Character.UnicodeBlock.SPECIALS
                )) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 判断是否全部是中文字符（允许 • 和 ·）
     *
     * @param str
     * @return
     */
    public static boolean isAllChineseChars(String str) {
        boolean result = false;
        // Besides ideographs in CJK_UNIFIED_IDEOGRAPHS, only U+2022 and U+00B7 pass. Ideographs in
        // other blocks, letters and digits fail, and empty input gives false.
        if (!TextUtils.isEmpty(str)) {
            char singleChar;
            for (int i = 0; i < str.length(); i++) {
                singleChar = str.charAt(i);
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(singleChar);
                if (!(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                        || singleChar == '\u2022'
                        || singleChar == '\u00b7'
                )) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * ASCII punctuation that the validators reject; '-', '_' and space are not in it.
     */
    private static String invalidAsciiChars = "!\"#$%&'()*+,./:;<=>?@[\\]^`{|}~";

    /**
     * 判断是否是中文字符或者非特殊符号的ASCII字符
     *
     * @param str
     * @return
     */
    public static boolean isValidCharsWithoutSymbols(String str) {
        boolean result = false;
        // Stricter than isValidChars: only CJK ideographs and ASCII outside invalidAsciiChars
        // pass, so full-width punctuation such as ， fails.
        if (!TextUtils.isEmpty(str)) {
            char singleChar;
            for (int i = 0; i < str.length(); i++) {
                singleChar = str.charAt(i);
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(singleChar);

                if (!(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                        (ub == Character.UnicodeBlock.BASIC_LATIN && !invalidAsciiChars.contains(singleChar + "")))
                        ) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 判断是否是中文字符或者非特殊符号的ASCII字符（半角空格除外）
     *
     * @param str
     * @return
     */
    public static boolean isValidCharsForName(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            char singleChar;
            for (int i = 0; i < str.length(); i++) {
                singleChar = str.charAt(i);
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(singleChar);
                // && binds tighter than ||, so a character passes when it is not a space and is
                // either a CJK ideograph or an ASCII character outside invalidAsciiChars: "ab12"
                // passes and "a b" fails on its space.
                if (!(singleChar != ' ' && (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || (ub == Character.UnicodeBlock.BASIC_LATIN) && !invalidAsciiChars.contains(singleChar + "")))
                        ) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }


    /**
     * 保留两位小数点
     */
    public static String numberFormat(double a) {
        // Keeps at most two decimals and no trailing zeros, rounding half-even, with symbols from
        // the default locale: 3.14159 gives "3.14", 2.50 gives "2.5" and 2.0 gives "2".
        DecimalFormat df = new DecimalFormat("##.##");
        return df.format(a);
    }

    /**
     * 不带千分位分隔符格式化数字
     */
    public static String numFormat(double priceVal) {
        // Only grouping is turned off, so the default maximum of three decimals applies:
        // 1234567.8912 gives "1234567.891".
        NumberFormat priceformat = NumberFormat.getInstance();
        priceformat.setGroupingUsed(false); //不使用千分位分隔符
        return priceformat.format(priceVal);
    }


    /**
     * 检测是否有表情字符
     *
     * @param source
     * @return 一旦含有表情字符就返回true，否则返回false
     */
    public static boolean containsEmoji(String source) {
        boolean isEmoji = false;
        // Stops at the first character that isEmojiCharacter rejects. Text is scanned one UTF-16
        // unit at a time, so a character above U+FFFF arrives as two surrogate halves in
        // 0xD800–0xDFFF, which are outside the accepted ranges and make the result true. A null
        // source throws NullPointerException.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                isEmoji = true;
                break;
            }
        }
        return isEmoji;
    }

    /**
     * 判断字符是否为普通字符（不是Emoji时返回true）
     *
     * @param codePoint 比较的单个字符
     * @return
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // True for U+0000, tab, line feed, carriage return and the listed ranges. False for other
        // control characters, the surrogate range and U+FFFE/U+FFFF.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 将List的值转换为String ps：listToString(mList,",")
     */
    public static String listToString(List<Integer> temp, String token) {
        // Same joining rule as StringlistToString, with each Integer appended as decimal text: [1,
        // 2, 3] with "," gives "1,2,3".
        if (token == null || temp == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = false;
        for (Integer temp1 : temp) {
            if (first) {
                sb.append(token);
            } else
                first = true;
            sb.append(temp1);
        }
        return sb.toString();
    }

    /**
     * 计算字符串的sha-1摘要（十六进制）
     */
    public static String sha_1(String str) {
        // Null or empty input returns "" without hashing. Otherwise the string's bytes in the
        // platform default charset are hashed. Each of the 20 digest bytes becomes two lower-case
        // hex digits, zero-padded so that 0x0A gives "0a", for a 40-character result.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String resultString;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes());
            byte[] bs = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                String hexString = Integer.toHexString(0xFF & bs[i]);
                if (hexString.length() < 2) {
                    sb.append(0);
                }
                sb.append(hexString);
            }
            resultString = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A failed algorithm lookup also yields "".
            resultString = "";
        }

        return resultString;
    }

}
