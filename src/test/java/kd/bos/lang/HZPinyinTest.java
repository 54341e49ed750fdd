/*
 * Tests pinyin conversion of Chinese text. It covers full spelling with a default or given
 * separator, per-character readings that override the default, and initials.
 */
package kd.bos.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class HZPinyinTest {

    @Test
    void fullSpell() throws Exception {
        // The default separator is a single space, and 重 is read as chong here.
        assertEquals("chong qing yin hang", HZPinyin.getFullSpell("重庆银行"));
        assertEquals("chong-qing", HZPinyin.getFullSpell("重庆", "-"));
        // The override map replaces the reading of 重 with zhong. Characters not in the map keep
        // their usual reading.
        assertEquals("zhong qing", HZPinyin.getFullSpell("重庆", Collections.singletonMap('重', "zhong")));
        assertEquals("zhong|qing", HZPinyin.getFullSpell("重庆", Collections.singletonMap('重', "zhong"), "|"));
        // Empty input gives empty output.
        assertEquals("", HZPinyin.getFullSpell(""));
    }

    @Test
    void nonChineseCharsJoinWithoutSeparator() throws Exception {
        // A run of non-Chinese characters stays as-is with no separator inside it, but a separator
        // still goes before the next Chinese syllable. For example, "a1银" with ", " gives "a1,
        // yin".
        assertEquals("ab zhong", HZPinyin.getFullSpell("ab中"));
        // A string with no Chinese characters gets no separator at all.
        assertEquals("ab", HZPinyin.getFullSpell("ab", ", "));
        assertEquals("a1, yin", HZPinyin.getFullSpell("a1银", ", "));
        assertEquals("ab", HZPinyin.getFullSpell("ab", ""));
    }

    @Test
    void firstSpellKeepsOtherChars() throws Exception {
        assertEquals("cqyh", HZPinyin.getFirstSpell("重庆银行"));
        // Initials keep non-Chinese characters unchanged and in place.
        assertEquals("a1y", HZPinyin.getFirstSpell("a1银"));
        // Overrides affect the initials too: zhong gives z instead of c.
        assertEquals("zq", HZPinyin.getFirstSpell("重庆", Collections.singletonMap('重', "zhong")));
    }
}
