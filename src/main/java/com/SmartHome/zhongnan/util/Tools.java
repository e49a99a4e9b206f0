/*
 * Provides shared helpers: turning Chinese and English number words into digits and deriving
 * pinyin or pinyin initials for matching, filtering EditText input, formatting relative times and
 * percentages, reading Wi-Fi state, converting bitmaps, reading and writing private files,
 * compressing and decompressing data, comparing version strings, and decoding door-lock records.
 * getSpelling, getDeviceSpelling, getPinYin and getSpeechPinYin first pass their input through
 * dehydrate, and the pinyin comparisons build on getPinYinHeadChar and getPinYin. getDoorByRecord
 * and getNameByRecord cut a hex record into fields, strip trailing zero bytes and decode the name
 * with gb2312ToWord. Instance methods share only the word tables and regex strings held in fields.
 */
package com.SmartHome.zhongnan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.DoorModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.WifiModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipInputStream;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	/**
	 * Accepts a local part of word characters joined by single '-', '+' or '.', then '@', then a
	 * domain that needs at least one '.' before its last label; isEmail matches it against the
	 * whole string, ignoring case.
	 */
	String emailRegex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	/**
	 * Hands back its argument unchanged so the check can sit inline in an expression; null throws
	 * a NullPointerException with no message.
	 */
	public static <T> T checkNotNull(T paramT) throws NullPointerException {
		if (paramT == null)
			throw new NullPointerException();
		return paramT;
	}

	/**
	 * Each entry's index is its digit value, so dehydrate can replace a character with its own
	 * index.
	 */
	private final String CHN_NUMBER[] = { "零", "一", "二", "三", "四", "五", "六",
			"七", "八", "九" };
	/**
	 * Index equals value from 0 to 19, which lets the final pass of dehydrate write the index as
	 * the digits.
	 */
	private final String EN_NUMBER[] = { "zero", "one", "two", "three", "four",
			"five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve",
			"thirteen", "fourteen", "fifteen", "sixteen", "seventeen",
			"eighteen", "nineteen" };
	/**
	 * Index i stands for the tens digit i + 2, so index 0 ("twenty") gives 2 and index 7
	 * ("ninety") gives 9.
	 */
	private final String EN_NUMBER_2[] = { "twenty", "thirty", "forty", "fifty",
			"sixty", "seventy", "eighty", "ninety" };

	/**
	 * Gets its result in four passes over a lowercased copy: Chinese digit characters become
	 * digits, the Chinese ten character is resolved from its neighbours, English tens words are
	 * merged with a following unit word, and any remaining English words for 0 to 19 become
	 * digits. Text that is not a number word is left as it was.
	 */
	public String dehydrate(String string) {

		String result = string.toLowerCase();
		// Every Chinese digit character is replaced by its index; for example "三十五" becomes "3十5"
		// before the ten rule runs.
		for (int i = 0; i <= CHN_NUMBER.length - 1; i++) {
			result = result.replaceAll(CHN_NUMBER[i], i + "");
		}
		// Checked in order and the first pattern that fits decides for every ten character in the
		// string: "3十5" drops it to give "35", "3十" gives "30", a lone "十" gives "10", and "十5"
		// gives "15".
		if (result.matches(".*\\d十\\d.*")) {
			result = result.replaceAll("十", "");
		} else if (result.matches(".*\\d十\\D*")) {
			result = result.replaceAll("十", "0");
		} else if (result.matches(".*\\D*十\\D*")) {
			result = result.replaceAll("十", "10");
		} else if (result.matches(".*\\D*十\\d.*")) {
			result = result.replaceAll("十", "1");
		}

		// For each tens word, every occurrence is handled in turn; when the word right after one
		// space is a unit word the pair becomes two digits, otherwise the tens word alone becomes
		// its digit followed by 0.
		for (int i = 0; i < EN_NUMBER_2.length; i++) {
			if (!result.contains(EN_NUMBER_2[i]))
				continue;
			int index = 0;
			// The index is never advanced by hand: each pass replaces the tens word at index, so
			// the next search from the same index finds the next occurrence and the loop ends once
			// none is left.
			while ((index = result.indexOf(EN_NUMBER_2[i], index)) != -1) {
				String word = "";
				boolean isReplace = false;
				// Skips the tens word and exactly one separator; the unit word must then end at a
				// space, so in "twenty five percent" offset 7 and the next space at 11 pick out
				// "five".
				int offset = index + EN_NUMBER_2[i].length() + 1;
				int single = result.indexOf(" ", offset);
				StringBuilder stringBuffer = new StringBuilder(result);

				if (single != -1) {
					word = result.substring(offset, single);
				}
				if (!word.equals("")) {
					for (int j = 0; j < EN_NUMBER.length - 1; j++) {
						if (!word.equals(EN_NUMBER[j]))
							continue;
						// Replaces the tens word, the space and the unit word with the tens digit
						// and the unit value: "twenty five percent" has i = 0 and j = 5, so
						// characters 0 to 11 become "25", giving "25 percent".
						result = stringBuffer.replace(
								index,
								index + EN_NUMBER_2[i].length() + 1
										+ word.length(), (i + 2) + "" + j)
								.toString();
						isReplace = true;
						break;
					}
				}
				// When no unit word follows, for example "twenty" at the end of the text or before
				// a non-number word, only the tens word is replaced, by "20".
				if (!isReplace)
					result = stringBuffer.replace(index,
							index + EN_NUMBER_2[i].length(), (i + 2) + "0").toString();
			}
		}

		// Runs from the highest value down so longer words are replaced before the shorter words
		// they contain: "seventeen" must become "17" before "seven" is handled, or it would turn
		// into "7teen".
		for (int i = EN_NUMBER.length - 1; i >= 0; i--) {
			result = result.replace(EN_NUMBER[i], i + "");
		}
		return result;
	}

	public boolean isEmail(String strEmail) {
		Pattern pattern = Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(strEmail);
		return matcher.matches();
	}

	/**
	 * dp转px
	 */
	public int dp2px(Context ctx, int dp) {
		// applyDimension multiplies dp by the display density and the cast truncates: 10 dp at
		// density 1.5 gives 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				ctx.getResources().getDisplayMetrics());
	}

	/**
	 * px转dp
	 */
	public int px2dp(Context ctx, float px) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest dp: 25 px at density 1.5 is 16.67, and
		// 17.17 truncates to 17.
		return (int) (px / scale + 0.5f);
	}

	public boolean isNumeric(String str) {
		// The pattern allows zero or more ASCII digits and must cover the whole string, so "" is
		// numeric while "-1" and "1.5" are not.
		Matcher isNum = Pattern.compile("[0-9]*").matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	// 返回字符串的最终拼音首字母，如果是中文，返回中文拼音首字母
	public String getPinYinHeadChar(String str) {

		String convert = "";
		// Looks only at the first character; the rest of str is ignored, and an empty string
		// throws from charAt.
		char word = str.charAt(0);
		// pinyin4j gives null for a character with no Hanyu reading, such as a Latin letter, a
		// digit or '*', and otherwise an array of tone-numbered readings, of which only the first
		// is used.
		String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
		if (pinyinArray != null) {
			convert += pinyinArray[0].charAt(0);
		} else {
			convert += String.valueOf(word);
		}
		// Uppercasing makes "a" and "中" come back as "A" and "Z", so Latin and Chinese initials
		// compare alike.
		return convert.toUpperCase();
	}

	// 返回中英文混合字符串的拼音首字母（保留*）
	public String getSpelling(String str) {
		String result = "";
		// Number words become digits first, so "三楼*灯" becomes "3楼*灯" and yields "3l*d" after
		// lowercasing.
		String newStr = dehydrate(str);
		for (int i = 0; i < newStr.length(); i++) {
			String single = String.valueOf(newStr.charAt(i));
			if ("*".equals(single)) {
				result += "*";
			} else {
				result += getPinYinHeadChar(String.valueOf(newStr.charAt(i)));
			}
		}
		return result.toLowerCase();

	}

	// 返回中英文混合字符串的拼音首字母
	public String getDeviceSpelling(String str) {
		String result = "";
		String newStr = dehydrate(str);
		for (int i = 0; i < newStr.length(); i++) {
			// Each character of the dehydrated text gives one initial, for example "客厅" gives
			// "kt"; digits and Latin letters pass through as themselves.
			result += getPinYinHeadChar(String.valueOf(newStr.charAt(i)));
		}
		return result.toLowerCase();

	}

	// 判断中英文混合的字符串的拼音首字母是否相同
	public boolean isSamePinYinHeadChar(String str1, String str2) {
		// Unlike the spelling builders, these initials are taken from the raw strings with no
		// dehydrate step, so "三" ("S") and "3" do not match.
		String result1 = "";
		for (int i = 0; i < str1.length(); i++) {
			result1 += getPinYinHeadChar(String.valueOf(str1.charAt(i)));
		}

		String result2 = "";
		for (int i = 0; i < str2.length(); i++) {
			result2 += getPinYinHeadChar(String.valueOf(str2.charAt(i)));
		}
		// An empty input on either side yields false, even when both are empty.
		if ("".equals(result1) || "".equals(result2)) {
			return false;
		}
		return result1.equals(result2);

	}

	// 判断中英文混合的字符串的全拼音是否相同
	public boolean isSamePinYin(String str1, String str2) {
		// Both strings are reduced to toneless pinyin, so "灯" and "登" both become "deng" and
		// match.
		String result1 = getPinYin(str1);

		String result2 = getPinYin(str2);

		// The original character counts must also agree, so "deng" and "灯" differ here even though
		// their pinyin is the same.
		if (str1.length() != str2.length()) {
			return false;
		}

		if ("".equals(result1) || "".equals(result2)) {
			return false;
		}
		return result2.equals(result1);

	}

	// 返回中英文混合字符串的拼音
	public String getPinYin(String str) {
		String convert = "";
		String newStr = dehydrate(str);
		for (int j = 0; j < newStr.length(); j++) {
			char word = newStr.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				// Strips the tone digit from the first reading, turning "ting1" into "ting";
				// readings are joined with no separator, so "客厅" gives "keting".
				convert += pinyinArray[0].replaceAll("[0123456789]", "");
			} else {
				convert += String.valueOf(word);
			}
		}
		return convert;
	}

	// 返回中英文混合字符串的拼音（保留*）
	public String getSpeechPinYin(String str) {
		String result = "";
		String newStr = dehydrate(str);
		for (int j = 0; j < newStr.length(); j++) {
			char word = newStr.charAt(j);
			// A '*' is appended unchanged; every other character gets its first reading or stays
			// as itself.
			if ("*".equals(String.valueOf(word))) {
				result += "*";
			} else {
				String[] pinyinArray = PinyinHelper
						.toHanyuPinyinStringArray(word);
				if (pinyinArray != null) {
					result += pinyinArray[0].replaceAll("[0123456789]", "");
				} else {
					result += String.valueOf(word);
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * 限制edittext特殊字符的输入
	 * 
	 */
	public void setEditTextInhibitInputSpeChat(final BaseActivity activity,
			final EditText editText) {
		InputFilter filter = new InputFilter() {
			// Matches any character outside ASCII letters, digits, the CJK unified ideograph
			// range, space and underscore.
			Pattern pattern = Pattern
					.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5 _]");

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Matcher matcher = pattern.matcher(source.toString());
				// Returning null tells the EditText to accept the inserted text unchanged.
				if (!matcher.find())
					return null;
				boolean isPaste = false;

				// If the inserted text carries any UnderlineSpan it is let through unchecked.
				SpannableString spannableString = new SpannableString(source);
				Object[] sps = spannableString.getSpans(0,
						spannableString.length(), Object.class);
				if (sps != null) {
					for (Object o : sps) {
						if (o instanceof UnderlineSpan) {
							isPaste = true;
							break;
						}
					}
				}
				if (isPaste) {
					return null;
				} else {
					// Returning "" drops the whole inserted chunk, not just the offending
					// characters, after showing the toast.
					activity.showToast(R.string.input_not_correct);
					return "";
				}
			}
		};

		// Copies the existing filters into an array one slot longer so earlier filters, such as a
		// length limit, keep running before this one; each call appends another filter.
		InputFilter[] filters = editText.getFilters();

		InputFilter[] newFilters = new InputFilter[editText.getFilters().length + 1];

		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 1] = filter;
		editText.setFilters(newFilters);
	}

	public String getProbableTime(long timestamp) {
		String probableTime = "";
		// The argument is in seconds; SimpleDateFormat needs milliseconds.
		timestamp = timestamp * 1000;
		Date currentTime = new Date();
		// Year, month and day are each read by formatting with the default time zone, so
		// comparisons follow local calendar fields rather than elapsed time.
		int currentYear = Integer.parseInt(new SimpleDateFormat("yyyy")
				.format(currentTime));
		int eventYear = Integer.parseInt(new SimpleDateFormat("yyyy")
				.format(timestamp));
		if (currentYear == eventYear) {
			int currentMonth = Integer.parseInt(new SimpleDateFormat("MM")
					.format(currentTime));
			int eventMonth = Integer.parseInt(new SimpleDateFormat("MM")
					.format(timestamp));
			if (currentMonth == eventMonth) {
				int currentDay = Integer.parseInt(new SimpleDateFormat("dd")
						.format(currentTime));
				int eventDay = Integer.parseInt(new SimpleDateFormat("dd")
						.format(timestamp));
				// Used only when year and month match: on the 15th, an event on the 12th gives
				// "3天前", while 0, 1 and 2 days give the labelled forms with the hour and minute.
				switch (currentDay - eventDay) {
				case 0:
					probableTime = "今天"
							+ (new SimpleDateFormat("HH:mm").format(timestamp));
					break;
				case 1:
					probableTime = "昨天"
							+ (new SimpleDateFormat("HH:mm").format(timestamp));
					break;
				case 2:
					probableTime = "前天"
							+ (new SimpleDateFormat("HH:mm").format(timestamp));
					break;
				default:
					probableTime = Integer.toString(currentDay - eventDay) + "天前";
					break;
				}
			} else if (currentMonth > eventMonth) {
				// Counts calendar months only, so an event on Jan 31 seen on Mar 1 gives "2个月前".
				probableTime = Integer.toString(currentMonth - eventMonth)
						+ "个月前";
			} else {
				// An event month later than the current one in the same year is reported as
				// "很早之前", as is a later event year below.
				probableTime = "很早之前";
			}
		} else if (currentYear > eventYear) {
			probableTime = Integer.toString(currentYear - eventYear) + "年前";
		} else {
			probableTime = "很早之前";
		}
		return probableTime;
	}

	public String getPercent(int total, int num) {
		// A zero total or a zero count gives "0%" without formatting, which also avoids dividing
		// by zero.
		if (total != 0 && num != 0) {
			NumberFormat percentFormat = NumberFormat.getPercentInstance();
			// A percent instance shows no fraction digits by default and this keeps the minimum at
			// zero, so 1 of 3 gives "33%" and 2 of 3 gives "67%" in the default locale.
			percentFormat.setMinimumFractionDigits(0);
			float fPercent = (float) num / total;
			return percentFormat.format(fPercent);
		}
		return "0%";
	}

	public boolean isWIFIConnect(Context ctx) {

		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// No active network gives false, as does any active network that is not Wi-Fi.
		boolean isWIFIConnect = activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;

		return isWIFIConnect;
	}

	public boolean is5GWIFI(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		String curSSID = wifiManager.getConnectionInfo().getSSID();
		// Connection info reports the SSID inside double quotes while scan results do not, so the
		// quotes are removed before matching.
		String ssid = curSSID.replace("\"", "");
		String frequency = null;
		// Needs more than two characters, which excludes a bare pair of quotes, before scanning.
		if (curSSID != null && curSSID.length() > 2) {
			for (ScanResult scanResult : wifiManager.getScanResults()) {
				if (scanResult.SSID.equals(ssid)) {
					frequency = String.valueOf(scanResult.frequency);
					break;
				}
			}
		}
		// The frequency is in MHz and only its first digit is tested: 5180 counts as 5 GHz, 2437
		// does not; the first scan result with the same SSID decides.
		if (frequency != null && frequency.length() > 0
				&& frequency.charAt(0) == '5')
			return true;

		return false;
	}

	public boolean is5GWIFI(Context ctx, String curSSID) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		// Same test as the overload above, but against an SSID supplied by the caller; quotes are
		// stripped the same way.
		String ssid = curSSID.replace("\"", "");
		String frequency = null;
		if (curSSID != null && curSSID.length() > 2) {
			for (ScanResult scanResult : wifiManager.getScanResults()) {
				if (scanResult.SSID.equals(ssid)) {
					frequency = String.valueOf(scanResult.frequency);
					break;
				}
			}
		}
		if (frequency != null && frequency.length() > 0
				&& frequency.charAt(0) == '5')
			return true;

		return false;
	}

	public WifiInfo getCurWifi(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		// Yields null when the Wi-Fi service is unavailable.
		if (wifiManager == null) {
			return null;
		}
		WifiInfo wif = wifiManager.getConnectionInfo();

		return wif;
	}

	public Bitmap convertString(String bitmapString) {
		Bitmap bitmap = null;
		ByteArrayInputStream bais = null;
		try {
			// A malformed Base64 string throws IllegalArgumentException, which is caught so the
			// result stays null; decodeStream also yields null for bytes that are not an image.
			byte[] byteArray = Base64.decode(bitmapString, Base64.DEFAULT);
			bais = new ByteArrayInputStream(byteArray);
			bitmap = BitmapFactory.decodeStream(bais);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static byte[] convertByte(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80, so any alpha channel is lost.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byte[] bytes = baos.toByteArray();
		try {
			if (baos != null) {
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public static void writeFile(Context ctx, String filename, String content) {
		FileOutputStream fileOutputStream = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name in the app's private files
			// directory; failures are only printed.
			fileOutputStream = ctx.openFileOutput(filename,
					Context.MODE_PRIVATE);
			fileOutputStream.write(content.getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static String readFile(Context ctx, String filename) {
		String res = "";
		try {
			FileInputStream fileInputStream = ctx.openFileInput(filename);
			// available() is taken as the file size so the whole file is read in one call; a
			// missing file gives "".
			int length = fileInputStream.available();
			byte[] buffer = new byte[length];
			fileInputStream.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取真实的文件路径
	 */
	public String getRealFilePathFromUri(Context context, Uri contentUri) {
		if (null == contentUri)
			return null;
		final String scheme = contentUri.getScheme();
		String data = null;
		// A URI with no scheme is treated as a plain file path.
		if (scheme == null)
			data = contentUri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = contentUri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// For a content URI the DATA column of the first row is the path; a missing cursor, an
			// empty result or no such column leaves null, and any other scheme also gives null.
			Cursor cursor = context.getContentResolver().query(contentUri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	public byte[] getZipCompress(String str) {
		byte[] result = null;
		try {
			// 压缩
			byte[] input = str.getBytes("utf-8");
			ByteArrayOutputStream baos = new ByteArrayOutputStream(
					input.length);
			Deflater compresser = new Deflater();
			compresser.setLevel(8);// 设置压缩效率
			compresser.setInput(input, 0, input.length);
			compresser.finish();
			byte[] buf = new byte[1024];
			// Drains the compressor 1 KB at a time until all input, already marked finished, has
			// been written out.
			while (!compresser.finished()) {
				int count = compresser.deflate(buf);
				baos.write(buf, 0, count);
			}
			// Frees the native compressor state; the Deflater cannot be used after this.
			compresser.end();
			result = baos.toByteArray();

			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getZipUncompress(byte[] input) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);
		Inflater decompresser = new Inflater();
		try {
			decompresser.setInput(input);
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int count = decompresser.inflate(buf);
				// Stops the loop when no bytes come out and more input or a preset dictionary is
				// needed, as with truncated data, and returns null instead of spinning forever.
				if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
					return null;
				baos.write(buf, 0, count);
			}
			byte[] result = baos.toByteArray();
			baos.close();
			return new String(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early null return, so the inflater's native memory
			// is always released.
			decompresser.end();
		}
		return null;
	}

	public String decompressForZip(byte[] zipByteData) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ByteArrayInputStream is = new ByteArrayInputStream(zipByteData);
			ZipInputStream zis = new ZipInputStream(is);
			// Only the first entry of the ZIP archive is read; its bytes are decoded as UTF-8, and
			// an IOException gives null.
			zis.getNextEntry();
			byte[] bufer = new byte[1024];
			int offset = 0;
			while ((offset = zis.read(bufer, 0, bufer.length)) > 0) {
				os.write(bufer, 0, offset);
			}
			zis.close();
			is.close();
			os.close();
			String result = os.toString("UTF-8");
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String compressWithGZip(String targetString) throws IOException {
		// Null and empty strings are returned as they are, without gzip headers.
		if (targetString == null || targetString.length() == 0) {
			return targetString;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(targetString.getBytes("utf-8"));
		// Closing writes the gzip trailer; reading the buffer before this would give truncated
		// data.
		gzip.close();

		// ISO-8859-1 maps each byte to one char, so getBytes("ISO-8859-1") gives the gzip bytes back.
		return out.toString("ISO-8859-1");
	}

	public String uncompressWithGZip(byte[] input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(input);
		GZIPInputStream ginzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int offset = -1;
		// Copies 256 bytes at a time until read reports -1; input without a gzip header throws
		// IOException to the caller.
		while ((offset = ginzip.read(buffer)) >= 0) {
			out.write(buffer, 0, offset);
		}
		return out.toString("utf-8");
	}

	public String gb2312ToWord(String str) throws Exception {
		String retStr = "";
		// Expects two hex digits per byte, so an odd trailing digit is ignored; for example "4142"
		// gives bytes 0x41 and 0x42, which decode as "AB".
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each single hex digit is 0 to 15 and fits in a byte; the high digit is shifted left
			// four bits and ORed with the low digit. A non-hex digit throws NumberFormatException.
			bytes[i] = (byte) (Byte.parseByte(str.substring(2 * i, 2 * i + 1),
					16) << 4 | Byte.parseByte(str.substring(2 * i + 1,
					2 * (i + 1)), 16));
		}
		if (bytes.length > 0) {
			retStr = new String(bytes, "gb2312");
		}
		return retStr;
	}

	public boolean needUpdate(String currentNumber, String lastNumber) {
		// Dots are removed and the digits read as one integer; a non-numeric part throws
		// NumberFormatException.
		currentNumber = currentNumber.replace(".", "");
		int currentVersion = Integer.parseInt(currentNumber);
		lastNumber = lastNumber.replace(".", "");

		if (currentNumber != null && lastNumber != null
				&& !currentNumber.equals("null") && !lastNumber.equals("null")) {
			int lastVersion = Integer.parseInt(lastNumber);
			// Pads the shorter number with trailing zeros: "1.2.3" against "1.3" compares 123 with
			// 130, so an update is needed.
			int result = currentNumber.length() - lastNumber.length();
			if (result > 0) {
				lastVersion *= (int) Math.pow(10, result);
			} else if (result < 0) {
				currentVersion *= (int) Math.pow(10, -result);
			}
			if (currentVersion < lastVersion) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches a number without a leading zero, only uppercase letters, only lowercase letters, or
	 * one character repeated at least twice; the whole string must fit one alternative.
	 */
	private String WEAK = "^[1-9]\\d*$|^[A-Z]+$|^[a-z]+$|^(.)\\1+$";

	public boolean isSimplePass(String pass) {
		// 纯数字、纯大写字母、纯小写字母或同一字符重复

		if (pass.matches(WEAK))
			return true;
		return false;
	}

	public void hideInput(Context context, View viewToken) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view attached to the window supplies the token; flag 0 hides the keyboard
		// unconditionally.
		inputMethodManager.hideSoftInputFromWindow(viewToken.getWindowToken(), 0);
	}

	public boolean isJson(String jsonStr) {
		try {
			// Only a JSON object counts; a JSON array or a bare value throws and gives false.
			new JSONObject(jsonStr);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	public List<WifiModel> getWifiList(Context ctx, boolean isGateway) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		// startScan only requests a scan; getScanResults returns the latest results held by the
		// system, which may come from an earlier scan.
		wifiManager.startScan();

		List<ScanResult> wifiList = wifiManager.getScanResults();
		List<WifiModel> l = new ArrayList<WifiModel>();
		if (wifiList != null) {
			for (ScanResult scanResult : wifiList) {
				WifiModel wifiModel = new WifiModel();
				wifiModel.setWifiName(scanResult.SSID.toString());
				String capabilities = scanResult.capabilities;

				// 2: WPA, 1: WEP, 0: 无密码
				wifiModel.setSsid_type(2);
				if (capabilities.indexOf("WPA") > 0) {
					wifiModel.setSsid_type(2);
				} else if (capabilities.indexOf("WEP") > 0) {
					wifiModel.setSsid_type(1);
				} else {
					wifiModel.setSsid_type(0);
				}

				// The RSSI is negative dBm, so its magnitude is bucketed: -45 gives 1, -60 gives
				// 2, and -80 or a reading of 0 gives 3.
				int level = Math.abs(scanResult.level);

				if (level > 0 && level <= 50) {
					wifiModel.setLevel(1);
				} else if (level > 50 && level < 70) {
					wifiModel.setLevel(2);
				} else {
					wifiModel.setLevel(3);
				}

				// A "GW_AP" substring in the SSID splits gateway hotspots from other networks:
				// isGateway keeps only those, otherwise they are dropped.
				if (isGateway) {
					if (wifiModel.getWifiName().contains("GW_AP"))
						l.add(wifiModel);
				} else {
					if (!wifiModel.getWifiName().contains("GW_AP"))
						l.add(wifiModel);
				}
			}
		}
		return l;
	}

	public String getStringRandom() {
		String val = "";
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			// Each of the eight characters is a coin flip between a lowercase letter and a digit.
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) // 字符串
			{
				// 97 is the code of 'a', so adding 0 to 25 gives 'a' to 'z'.
				int choice = 97; // 小写字母
				val += (char) (random.nextInt(26) + choice);
			} else if ("num".equalsIgnoreCase(charOrNum)) // 数字
			{
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	public void changeAppLanguage(Context context, Locale language) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// setLocale exists from API 17; older releases get the locale field set directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			config.setLocale(language);
		else
			config.locale = language;
		resources.updateConfiguration(config, dm);
		// The language code is saved through SPManager after the resources are updated.
		SPManager.getSPManager().saveLanguage(context, language.getLanguage());
	}

	public String getXunfeiLanguage(String language) {
		// Only "zh" gets the Chinese value; any other code, including null, gets the English
		// default.
		if (Locale.CHINESE.getLanguage().equals(language))
			return "zh_cn";
		return "en_us";
	}

	public String getXunfeiVoiceName(String language) {
		// Same test as getXunfeiLanguage: "zh" picks the first name, anything else the second.
		if (Locale.CHINESE.getLanguage().equals(language))
			return "xiaoyan";
		return "catherine";
	}

	public int getStrAppearTimes(String string, String str) {
		int count = 0;
		int index = 0;
		// Cuts the string just past each match, so occurrences never overlap: "aaaa" with "aa"
		// counts 2.
		while ((index = string.indexOf(str)) != -1) {
			count++;
			int start = index + str.length();
			string = string.substring(start);
		}
		return count;
	}

	/**
	 * 递归删除给定目录下的所有文件
	 * 
	 * @param file
	 *            File
	 */
	public void deleteAllFiles(File file) {
		// Recursion deletes only files; every directory, including the one passed in, is kept.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteAllFiles(files[i]);
			}
		} else if (file.exists()) {
			file.delete();
		}
	}

	public DoorModel getDoorByRecord(JSONObject jobj, Context context) {
		DoorModel doorModel = new DoorModel();
		try {
			// Reads id, family_id, record, time (seconds, as text) and mac; a missing key throws
			// and the whole result becomes null.
			doorModel.setOpenId(jobj.getString("id"));
			doorModel.setFamliyid(jobj.getString("family_id"));
			String record = jobj.getString("record");
			doorModel.setTime(getProbableTime(Long.parseLong(jobj
					.getString("time"))));

			String macAddr = jobj.getString("mac");
			String lockName = null;
			// Scans every device under every gateway of the current family; when several share the
			// MAC, the last one's name wins.
			List<GatewayModel> gatewayModels = FamilyManager.getFamilyManager()
					.getCurrentFamily().gateways;
			for (GatewayModel gatewayModel : gatewayModels) {
				List<DeviceModel> deviceModels = gatewayModel.devices;
				for (DeviceModel deviceModel : deviceModels) {
					if (macAddr.equals(deviceModel.mac)) {
						lockName = deviceModel.name;
					}
				}
			}
			if (lockName != null) {
				doorModel.setLockName(lockName);
			}

			// Records starting with "F5" of at least 50 characters hold the name in hex characters
			// 10 to 29 and the opening mode digit at index 31.
			if (record.startsWith("F5") && record.length() >= 50) {
				String name_hex = record.substring(10, 30);
				// Drops trailing "00" byte pairs one at a time before decoding, e.g. "41420000"
				// becomes "4142".
				int nameLength = name_hex.length(), i = nameLength;
				for (; i > 0; i -= 2) {
					if (!name_hex.endsWith("00")) {
						name_hex = name_hex.substring(0, i);
						break;
					}
					name_hex = name_hex.substring(0, i - 2);
				}

				doorModel.setName(gb2312ToWord(name_hex));

				// Mode "1", "2" or "3" maps to password, fingerprint or card; any other digit
				// keeps -1 and falls to the invalid-mode string, so the mode is never null here.
				String openMode = record.substring(31, 32);
				int openType = -1;
				String openTypeStr = null;
				switch (openMode) {
				case "1":
					openType = 0;
					break;
				case "2":
					openType = 1;
					break;
				case "3":
					openType = 2;
					break;
				}
				switch (openType) {

				case 0:
					openTypeStr = context.getString(R.string.open_pass);
					break;
				case 1:
					openTypeStr = context.getString(R.string.open_finger);
					break;
				case 2:
					openTypeStr = context.getString(R.string.open_card);
					break;
				default:
					openTypeStr = context.getString(R.string.open_invaild);
					break;

				}
				doorModel.setMode(openTypeStr);

			} else if (record.length() > 50) {
				// Other records longer than 50 characters keep the name in hex characters 12 to 27
				// and the mode digit at index 39.
				String name_hex = record.substring(12, 28);
				int nameLength = name_hex.length(), i = nameLength;
				for (; i > 0; i -= 2) {
					if (!name_hex.endsWith("00")) {
						name_hex = name_hex.substring(0, i);
						break;
					}
					name_hex = name_hex.substring(0, i - 2);
				}

				doorModel.setName(gb2312ToWord(name_hex));

				String openMode = record.substring(39, 40);
				int openType = -1;
				String openTypeStr = null;
				switch (openMode) {
				case "1":
					openType = 0;
					break;
				case "2":
					openType = 1;
					break;
				case "3":
					openType = 2;
					break;
				}
				switch (openType) {

				case 0:
					openTypeStr = context.getString(R.string.open_pass);
					break;
				case 1:
					openTypeStr = context.getString(R.string.open_finger);
					break;
				case 2:
					openTypeStr = context.getString(R.string.open_card);
					break;
				default:
					openTypeStr = context.getString(R.string.open_invaild);
					break;

				}
				doorModel.setMode(openTypeStr);

			} else if (record.startsWith("7E") && record.length() == 32) {
				// A 32-character record starting with "7E" keeps a four-character mode code at
				// index 14; an unlisted code leaves the mode null, so the result is null.
				String openMode = record.substring(14, 18);
				String openTypeStr = null;
				if (openMode.equals("8080")) {
					openTypeStr = context.getString(R.string.open_finger);
				} else if (openMode.equals("4040")) {
					openTypeStr = context.getString(R.string.open_pass);
				} else if (openMode.equals("2020")) {
					openTypeStr = context.getString(R.string.open_card);
				} else if (openMode.equals("1010")) {
					openTypeStr = context.getString(R.string.open_key);
				} else if (openMode.equals("0808")) {
					openTypeStr = context.getString(R.string.open_remote);
				} else if (openMode.equals("0404")) {
					openTypeStr = context.getString(R.string.open_ir);
				} else if (openMode.equals("0202")) {
					openTypeStr = context.getString(R.string.open_dypass);
				}
				doorModel.setName("");
				doorModel.setMode(openTypeStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			doorModel = null;
		}
		// Any record that set no name or no mode, including one matching none of the three
		// formats, yields null.
		if (doorModel == null || doorModel.getName() == null
				|| doorModel.getMode() == null) {
			doorModel = null;
		}
		return doorModel;
	}

	public String getNameByRecord(String record) {
		String username = "";
		try {
			// Uses the same name positions and zero trimming as getDoorByRecord.
			if (record.startsWith("F5") && record.length() >= 50) {
				String name_hex = record.substring(10, 30);
				int nameLength = name_hex.length(), i = nameLength;
				for (; i > 0; i -= 2) {
					if (!name_hex.endsWith("00")) {
						name_hex = name_hex.substring(0, i);
						break;
					}
					name_hex = name_hex.substring(0, i - 2);
				}
				return (gb2312ToWord(name_hex));
			} else if (record.length() > 50) {
				String name_hex = record.substring(12, 28);
				int nameLength = name_hex.length(), i = nameLength;
				for (; i > 0; i -= 2) {
					if (!name_hex.endsWith("00")) {
						name_hex = name_hex.substring(0, i);
						break;
					}
					name_hex = name_hex.substring(0, i - 2);
				}
				return (gb2312ToWord(name_hex));
			} else if (record.startsWith("7E") && record.length() == 32) {
				// A "7E" record carries no name and gives an empty string.
				return "";
			} else {
				// An unrecognised record gives null, while an exception during decoding leaves the
				// initial "".
				username = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return username;
	}

	public boolean compareVersions(String installVersion, String onlineVersion) {
		// Returns true only when the installed version is higher than the online one; an empty
		// string on either side gives false.
		if (TextUtils.equals(installVersion, "")
				|| TextUtils.equals(onlineVersion, ""))
			return false;
		String[] iv = installVersion.split("\\.");
		String[] ov = onlineVersion.split("\\.");

		// Components are compared numerically from the left and the first difference decides:
		// "1.3" against "1.2" is true, "1.2.3" against "1.2.4" is false, and equal versions are
		// false.
		if (iv.length == ov.length) {
			for (int i = 0; i < iv.length; i++) {
				if (Integer.parseInt(iv[i]) > Integer.parseInt(ov[i]))
					return true;
				if (Integer.parseInt(iv[i]) < Integer.parseInt(ov[i]))
					return false;
				if (Integer.parseInt(iv[i]) == Integer.parseInt(ov[i])
						&& iv.length != 1 && i == iv.length - 1)
					return false;
			}
		} else if (iv.length > ov.length) {
			// With more installed components, a tie on the shared ones is settled by the extra
			// ones.
			for (int i = 0; i < ov.length; i++) {
				if (Integer.parseInt(iv[i]) > Integer.parseInt(ov[i]))
					return true;
				if (Integer.parseInt(iv[i]) < Integer.parseInt(ov[i]))
					return false;
				if (Integer.parseInt(iv[i]) == Integer.parseInt(ov[i])
						&& ov.length != 1 && i == ov.length - 1) {
					// Any nonzero extra component gives true and all zeros give false: "1.2.1"
					// against "1.2" is true, "1.2.0" against "1.2" is false.
					int index = i + 1;
					for (; index < iv.length; index++) {
						if (Integer.parseInt(iv[index]) != 0)
							return true;
						else if (index == iv.length - 1)
							return false;
					}
					return true;
				}
			}
		} else {
			// With fewer installed components, a tie on all of them gives false, so "1.2" against
			// "1.2.1" is false.
			for (int i = 0; i < iv.length; i++) {
				if (Integer.parseInt(iv[i]) > Integer.parseInt(ov[i]))
					return true;
				if (Integer.parseInt(iv[i]) < Integer.parseInt(ov[i]))
					return false;
				if (Integer.parseInt(iv[i]) == Integer.parseInt(ov[i])
						&& iv.length != 1 && i == iv.length - 1)
					return false;
			}
		}
		return false;
	}

	public String timemilles2String(long timemilles) {
		// Takes milliseconds, unlike getProbableTime, and formats the hour and minute in the
		// default time zone.
		SimpleDateFormat mFmt = new SimpleDateFormat("HH:mm");
		return mFmt.format(timemilles);
	}

	public boolean isLanguageZH() {
		// Reads the JVM default locale, not the app's resource configuration.
		String appLanguage = Locale.getDefault().getLanguage();
		if ("zh".equals(appLanguage)) {
			return true;
		}
		return false;
	}

	public int getBindIpStrId(int bindIp) {
		int bindIpStrId = 0;
		// -1, 0 and 1 map to unknown, no and yes; any other value also maps to unknown.
		switch (bindIp) {
		case -1:
			bindIpStrId = R.string.unknown;
			break;
		case 0:
			bindIpStrId = R.string.no;
			break;
		case 1:
			bindIpStrId = R.string.yes;
			break;
		default:
			bindIpStrId = R.string.unknown;
		}

		return bindIpStrId;
	}
	
	public boolean is100Percent(int currentNumber,int totalNumber){
		// Float division: equal nonzero counts give 1 and true; a zero total gives Infinity or
		// NaN, which is never 1, so false.
		float result=(float)currentNumber/(float)totalNumber;
		if(result==1)	return true;
		return false;
	}
}
