/*
 * Pins down UrlUtil.findUrl and isUrl with sample share texts.
 */
package com.cn21.android.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 分享文字里找网址的规则(发布页用它): 取第一个; 顶级域只认 2-4 个字母; isUrl 要整串都是网址。
 */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    @Test
    public void theFirstUrlOfASharedTextIsFound() {
        assertEquals("https://m.news.cn/a/1.html?id=7",
                UrlUtil.findUrl("快看 https://m.news.cn/a/1.html?id=7 还有 http://b.org/2"));
        assertEquals("www.example.com/p", UrlUtil.findUrl("地址是www.example.com/p"));
        // Text with no URL and null both give an empty string, not null.
        assertEquals("", UrlUtil.findUrl("没有网址"));
        assertEquals("", UrlUtil.findUrl(null));
    }

    @Test
    public void aTopLevelDomainLongerThanFourLettersIsCut() {
        // The seven-letter "example" cannot be a top-level domain, so the match ends after its
        // first four letters, at "exam".
        assertEquals("http://news.exam", UrlUtil.findUrl("http://news.example/a/1"));
    }

    @Test
    public void isUrlNeedsTheWholeText() {
        assertTrue(UrlUtil.isUrl("http://news.example.com/a/1"));
        // A valid URL that follows other text fails isUrl, and the empty string fails too.
        assertFalse(UrlUtil.isUrl("看 http://news.example.com/a/1"));
        assertFalse(UrlUtil.isUrl(""));
    }
}
