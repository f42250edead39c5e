/*
 * Converts a string to pinyin text. It keeps the first lowercase, toneless reading of each common
 * CJK ideograph and copies other characters unchanged.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinConverter {
	/**
	 * Input is trimmed first, and a null string throws. Ideographs outside U+4E00–U+9FA5 are
	 * copied as they are, and ideographs with no reading are dropped.
	 */
	public static String toPinyin(String string) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		String str = string.trim();

		char[] ch = str.toCharArray();

		StringBuffer py = new StringBuffer("");
		try {
			for (int j = 0; j < ch.length; j++) {
				// The range U+4E00–U+9FA5 decides which characters are looked up. Anything else,
				// such as letters or digits, goes to the else branch.
				if (Character.toString(ch[j]).matches("[\u4E00-\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(ch[j], format);
					if (temp != null && temp.length > 0) {
						py.append(temp[0]);
					}
				} else {
					py.append(Character.toString(ch[j]));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// The final lowercasing also affects copied characters, so " Ab1 " becomes "ab1".
		return py.toString().toLowerCase();
	}
}
