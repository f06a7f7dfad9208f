/*
 * Builds the HTML page for an article detail screen. buildArticleHtml loads a template and fills
 * its $article placeholders with the title, a shortened source name plus the formatted publish
 * time, and the body. parseContentHtml produces that body by turning img elements that have a src
 * into lazy-load placeholders, and it collects a picture list and a per-picture state map under
 * the same ids. parseArticleAsync runs that work on AsyncExecutor and hands the result to the main
 * thread. The picture entities passed in are changed in place (id, originalPicUrl, size, URL)
 * before copy() results are stored.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cn21.android.news.manage.AsyncExecutor;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleDetailHtmlParse;
import com.cn21.android.news.model.ArticleDetailPicStateEntity;
import com.cn21.android.news.model.ArticlePicEntity;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Hilfsklasse für das HTML-Parsing von Artikeldetails.
 */
public class ArticleHtmlHelper {

    /**
     * Rückruf nach dem asynchronen Parsen des Artikel-HTMLs.
     */
    public interface ArticleParseCallback {
        /**
         * Receives buildArticleHtml's return value unchanged, so it is null when no template could
         * be loaded.
         */
        void onParsed(ArticleDetailHtmlParse result);
    }

    /**
     * Ursprünglichen Artikel-HTML-Vorlagen-Inhalt laden
     */
    public static String loadHtmlTemplate(Context context) {
        // An empty result here makes buildArticleHtml skip all substitution and return null.
        return FileCacheUtil.readHtmlContent(context, "HtmlTemplate/android.html");
    }

    /**
     * Holen Sie das Vorlagenverzeichnis; leer, wenn keine aktuelle lokale Vorlage vorhanden ist
     */
    public static String getTemplateDir() {
        String localPath = AppDirs.kanjianHotfixDir + File.separator + "html" + File.separator + "HtmlTemplate/android.html";
        File localFile = new File(localPath);
        // The directory path, with a trailing separator, is returned only when the hotfix copy of
        // the template exists and FileCacheUtil reports the HTML resources as current; otherwise
        // the result is the empty string.
        if (localFile.exists() && FileCacheUtil.isHtmlResourceUpToDate()) {
            return AppDirs.kanjianHotfixDir + File.separator + "html" + File.separator + "HtmlTemplate" + File.separator;
        }
        return "";
    }

    /**
     * Asynchron das Artikel-HTML parsen; das Ergebnis wird im Hauptthread zurückgegeben.
     */
    public static void parseArticleAsync(Context context, ArticleContentEntity info, int lazyLoadImagePos, final ArticleParseCallback callback) {
        // The handler is bound to the main looper, not the caller's looper, so the callback runs
        // on the main thread whichever thread calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on an AsyncExecutor thread, and parse may be null; with a null
                // callback the result is simply dropped.
                final ArticleDetailHtmlParse parse = buildArticleHtml(context, info, lazyLoadImagePos);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onParsed(parse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gibt null zurück, wenn keine Vorlage geladen werden kann.
     */
    public static ArticleDetailHtmlParse buildArticleHtml(Context context, ArticleContentEntity info, int lazyLoadImagePos) {
        String htmlTemplate = loadHtmlTemplate(context);
        ArticleDetailHtmlParse newsDetailHtml = null;
        if (!TextUtils.isEmpty(htmlTemplate)) {
            // String.replace substitutes every occurrence of the placeholder, and a null title
            // becomes empty text.
            String articleDetailHtml = htmlTemplate.replace("$article.title", info.title != null ? info.title : "");
            String sourceName = truncateSourceName(info.sourceName);
            // The source name and the date are separated by three non-breaking-space entities.
            articleDetailHtml = articleDetailHtml.replace("$article.sourceName", sourceName + "&nbsp&nbsp&nbsp" + AppUtils.formatDate(info.publishTime));
            // The parse result first holds only the rewritten body fragment in content; after the
            // substitution content is replaced by the full page, so the returned object carries
            // the whole document together with picList and picStateEntityHashMap.
            newsDetailHtml = parseContentHtml(info.content, info.articlePictureList, lazyLoadImagePos);
            articleDetailHtml = articleDetailHtml.replace("$article.content", newsDetailHtml.content != null ? newsDetailHtml.content : "");
            newsDetailHtml.content = articleDetailHtml;
        }
        return newsDetailHtml;
    }

    public static String truncateSourceName(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        // For example, a 30-character name becomes its first 25 characters plus "...", 28
        // characters in all; null or empty gives "".
        if (src.length() > 25) {
            return src.substring(0, 25) + "...";
        }
        return src;
    }

    /**
     * Lazy Loading der Bilder nur, wenn die API-Version mindestens 4.4 ist und die Einstellung aktiv ist
     */
    public static boolean isLazyLoadEnabled() {
        // Both conditions are needed: the preference, which defaults to true when unset, and API
        // level 19 (KITKAT) or higher.
        return PrefsHelper.getBoolean("key_is_lazy_load_enable", true)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Ob der Lesemodus mit Priorität auf Text aktiv ist
     */
    public static boolean isPrecedenceReadMode() {
        return PrefsHelper.getBoolean("key_precedence_read_mode", true);
    }

    /**
     * For example, -3 gives "0", 999 gives "999" and 1000 gives "999+".
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return "0";
        } else if (count >= 1000) {
            return "999+";
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * Analyse des Artikelinhalts-HTML
     */
    public static com.cn21.android.news.model.ArticleDetailHtmlParse parseContentHtml(String htmlString, List<ArticlePicEntity> picList, int lazyLoadImagePos) {
        ArticleDetailHtmlParse articleHtmlResult = new com.cn21.android.news.model.ArticleDetailHtmlParse();
        if (!TextUtils.isEmpty(htmlString)) {
            // parseBodyFragment wraps the fragment in a full document, so body().html() at the end
            // returns only the rewritten fragment.
            Document doc = Jsoup.parseBodyFragment(htmlString);
            Elements select = doc.select("img[src]");
            try {
                Iterator<Element> iterator = select.iterator();
                // counter is the image's position among img[src] elements, starting at 0. It
                // becomes the element id and the state-map key, and it advances whether or not an
                // entity matched, so ids are unique within one call.
                int counter = 0;
                while (iterator.hasNext()) {
                    Element element = iterator.next();
                    String srcPic = element.attr("src");
                    String picId = UrlUtil.getImageId(srcPic);
                    boolean isEquals = false;
                    // When an image id can be taken from src, entries are compared by the id taken
                    // from their picUrl, and a match is scaled. Otherwise src must equal picUrl
                    // exactly and no scaling happens. The first match wins.
                    if (!ListUtils.isEmpty(picList)) {
                        for (ArticlePicEntity picEntity : picList) {
                            if (!TextUtils.isEmpty(picId)) {
                                String tmpId = UrlUtil.getImageId(picEntity.picUrl);
                                if (picId.equals(tmpId)) {
                                    picEntity.id = String.valueOf(counter);
                                    // originalPicUrl keeps the unscaled URL, because scalePicture
                                    // may replace picUrl and builds the medium URL from
                                    // originalPicUrl.
                                    if (TextUtils.isEmpty(picEntity.originalPicUrl)) {
                                        picEntity.originalPicUrl = picEntity.picUrl;
                                    }
                                    scalePicture(picEntity, lazyLoadImagePos);
                                    applyLazyImage(articleHtmlResult, element, picEntity);
                                    isEquals = true;
                                    break;
                                }
                            } else {
                                if (!TextUtils.isEmpty(srcPic)) {
                                    if (srcPic.equals(picEntity.picUrl)) {
                                        picEntity.id = String.valueOf(counter);
                                        // Unlike the id branch, this branch overwrites any
                                        // existing originalPicUrl.
                                        picEntity.originalPicUrl = picEntity.picUrl;
                                        applyLazyImage(articleHtmlResult, element, picEntity);
                                        isEquals = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // An image with no matching entity still gets a placeholder, backed by a fresh
                    // entity whose two URLs are the raw src.
                    if (!isEquals) {
                        ArticlePicEntity temp = new ArticlePicEntity();
                        temp.id = String.valueOf(counter);
                        temp.originalPicUrl = srcPic;
                        temp.picUrl = srcPic;
                        applyLazyImage(articleHtmlResult, element, temp);
                    }
                    counter++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            articleHtmlResult.content = doc.body().html();
        }
        return articleHtmlResult;
    }

    /**
     * The real URL leaves the element here and survives only in the picList entry. The element id
     * links the DOM node to that entry and to its state. The size attributes are written only when
     * both sides are non-zero.
     */
    private static void applyLazyImage(ArticleDetailHtmlParse articleHtmlResult, Element element, ArticlePicEntity picEntity) {
        element.attr("src", "images/wap_bg_02.jpg");
        element.attr("id", String.valueOf(picEntity.id));
        element.attr("class", "lazy");
        if (picEntity.picWidth != 0 && picEntity.picHeight != 0) {
            element.attr("data-width", String.valueOf(picEntity.picWidth));
            element.attr("data-height", String.valueOf(picEntity.picHeight));
        }
        ArticlePicEntity temp = picEntity.copy();
        articleHtmlResult.picList.add(temp);
        ArticleDetailPicStateEntity articleDetailPicStateEntity = new ArticleDetailPicStateEntity();
        articleDetailPicStateEntity.isLoading = false;
        articleDetailPicStateEntity.isScrollRequest = false;
        // Each picture starts neither loading nor requested by scrolling.
        articleHtmlResult.picStateEntityHashMap.put(String.valueOf(picEntity.id), articleDetailPicStateEntity);
    }

    /**
     * A GIF keeps its URL and size and is only flagged. For other images, computeScaledSize gives
     * a width, a height and a third value. A non-zero third value selects a medium URL built from
     * originalPicUrl at the new width; otherwise the current URL is switched to WebP. A zero width
     * or height also falls back to WebP.
     */
    private static void scalePicture(ArticlePicEntity picEntity, int lazyLoadImagePos) {
        if (!"gif".equals(UrlUtil.getFileExtension(picEntity.picUrl))) {
            int[] sszArr = ImageUrlUtils.computeScaledSize(picEntity.picWidth, picEntity.picHeight, lazyLoadImagePos);
            picEntity.picWidth = sszArr[0];
            picEntity.picHeight = sszArr[1];
            if (picEntity.picWidth != 0 && picEntity.picHeight != 0) {
                if (sszArr[2] != 0) {
                    picEntity.picUrl = ImageUrlUtils.getMediumUrl(picEntity.originalPicUrl, picEntity.picWidth);
                } else {
                    picEntity.picUrl = ImageUrlUtils.toWebpUrl(picEntity.picUrl);
                }
            } else {
                picEntity.picUrl = ImageUrlUtils.toWebpUrl(picEntity.picUrl);
            }
        } else {
            markGif(picEntity);
        }
    }

    /**
     * isKeyGif becomes 1 only when both sides are at least 40 and isPicLoad is 0. For example,
     * 40x100 not yet loaded gives 1, while 39x100 gives 0.
     */
    private static void markGif(ArticlePicEntity picEntity) {
        picEntity.isGif = 1;
        picEntity.keyGifPicUrl = UrlUtil.appendThumbParam(picEntity.picUrl);
        if (picEntity.picHeight >= 40 && picEntity.picWidth >= 40) {
            if (picEntity.isPicLoad == 0) {
                picEntity.isKeyGif = 1;
            } else {
                picEntity.isKeyGif = 0;
            }
        } else {
            picEntity.isKeyGif = 0;
        }
    }
}
