package kd.bos.lang;

import com.hankcs.hanlp.dictionary.py.Pinyin;
import com.hankcs.hanlp.dictionary.py.PinyinDictionary;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public final class HZPinyin {

    /**
     * Does nothing; custom spellings are given through the pinyinMap overloads.
     */
    @Deprecated
    public static void putUncommonWord(char cnWord, String spell) {

    }

    /**
     * 将中文转换为全拼拼音。<br>
     * 默认使用空格分隔。
     *
     * @param cn 中文汉字
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getFullSpell(String cn) throws UnsupportedEncodingException {
        return convertToPinyinString(cn, " ", false, null);
    }

    public static String getFullSpell(String cn, String separator) throws UnsupportedEncodingException {
        return convertToPinyinString(cn, separator, false, null);
    }

    public static String getFullSpell(String cn, Map<Character, String> pinyinMap) throws UnsupportedEncodingException {
        return convertToPinyinString(cn, " ", false, pinyinMap);
    }

    public static String getFullSpell(String cn, Map<Character, String> pinyinMap, String separator) throws UnsupportedEncodingException {
        return convertToPinyinString(cn, separator, false, pinyinMap);
    }

    /**
     * 将中文转换为首字母拼音。
     *
     * @param cn 中文汉字
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getFirstSpell(String cn) throws UnsupportedEncodingException {
        return getFirstSpell(cn, null);
    }

    public static String getFirstSpell(String cn, Map<Character, String> pinyinMap) throws UnsupportedEncodingException {
        return convertToPinyinFirstCharString(cn, true, pinyinMap);
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变，支持多音字 The given string
     *
     * @param text        字符串
     * @param separator   拼音之间的分隔符
     * @param remainNone  是否保留其他字符
     * @param pinyinMap   汉字与拼音的自定义映射表
     * @return 一个拼音，not case sensitive
     */
    private static String convertToPinyinString(String text, String separator, boolean remainNone, Map<Character, String> pinyinMap) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        // The code assumes one Pinyin per char of text, because it reads the source char as
        // text.charAt(i - 1).
        List<Pinyin> pinyinList = PinyinDictionary.convertToPinyin(text, true);
        int length = pinyinList.size();
        // Sizes the buffer at about 5 letters per syllable plus one separator.
        StringBuilder sb = new StringBuilder(length * (5 + separator.length()));
        int i = 1;
        for (Pinyin pinyin : pinyinList) {
            if (pinyinMap != null) {
                // An entry in pinyinMap replaces the dictionary spelling for that char, and the
                // separator still follows it.
                char ch = text.charAt(i - 1);
                String preDefined = pinyinMap.get(ch);
                if (preDefined != null) {
                    sb.append(preDefined);
                    if (i < length) {
                        sb.append(separator);
                    }
                    i++;
                    continue;
                }
            }
            // Non-Chinese chars are kept and joined to the previous output by taking off the whole
            // separator before them. For example, "ab中" with " " gives "ab zhong", and "ab" with
            // ", " gives "ab".
            if (pinyin == Pinyin.none5 && !remainNone) {
                if (i == 1) {
                    sb.append(text.charAt(i - 1));
                } else {
                    if (StringUtils.isEmpty(separator)) {
                        sb.append(text.charAt(i - 1));
                    } else {
                        sb.setLength(sb.length() - separator.length());
                        sb.append(text.charAt(i - 1));
                    }
                }
            } else {
                sb.append(pinyin.getPinyinWithoutTone());
            }
            if (i < length) {
                sb.append(separator);
            }
            i++;
        }
        return sb.toString();
    }


    /**
     * 将字符串中的中文转化为拼音的首字母,其他字符不变，不支持多音字！<br>
     * The given string
     *
     * @param text       字符串
     * @param remainNone 是否保留其他字符
     * @param pinyinMap  汉字与拼音的自定义映射表
     * @return 一个拼音，not case sensitive
     */
    private static String convertToPinyinFirstCharString(String text, boolean remainNone, Map<Character, String> pinyinMap) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        // remainNone is passed through to the dictionary; the only caller passes true, as the
        // full-spell path does.
        List<Pinyin> pinyinList = PinyinDictionary.convertToPinyin(text, remainNone);
        int length = pinyinList.size();
        StringBuilder sb = new StringBuilder(length);
        int i = 1;
        for (Pinyin pinyin : pinyinList) {
            char ch = pinyin.getFirstChar();
            // An entry in pinyinMap replaces the dictionary spelling for that char.
            String preDefined = pinyinMap == null ? null : pinyinMap.get(text.charAt(i - 1));
            if (preDefined != null) {
                sb.append(preDefined, 0, Math.min(1, preDefined.length()));
            } else if (ch == ' ') {
                // A space as first char marks a char without pinyin, so the original char is kept.
                sb.append(text.charAt(i - 1));
            } else {
                sb.append(ch);
            }
            i++;
        }
        return sb.toString();
    }

}
