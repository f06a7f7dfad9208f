/*
 * A Glide target for one picture file of an article under review. It keeps only the picture id and
 * looks up the matching picture entity in the fragment's current content when the download
 * finishes or fails. It then passes the file, or the failure, to the fragment.
 */
package com.cn21.android.news.fragment;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cn21.android.news.model.ArticlePicEntity;

import java.io.File;

/**
 * 待审文章中一张图片下载完或失败后, 交给页面显示或标为失败。
 */
class AuditArticlePicDownloadListener extends SimpleTarget<File> {

    private final AuditArticleDetailFragment fragment;
    private final String picId;

    AuditArticlePicDownloadListener(AuditArticleDetailFragment fragment, String picId) {
        this.fragment = fragment;
        this.picId = picId;
    }

    /**
     * The lookup runs at callback time, so it uses whatever content the fragment holds then. It
     * returns null when the content or its picture list is gone, or when no id matches. A null
     * picId never matches.
     */
    private ArticlePicEntity pic() {
        if (fragment.articleContent == null || fragment.articleContent.articleMergePicList == null) return null;
        for (ArticlePicEntity p : fragment.articleContent.articleMergePicList) {
            if (picId != null && picId.equals(p.id)) return p;
        }
        return null;
    }

    @Override
    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
        ArticlePicEntity pic = pic();
        // If the picture is no longer in the content, the downloaded file is ignored.
        if (pic != null) fragment.onPicDownloaded(resource, pic);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        ArticlePicEntity pic = pic();
        // As in onResourceReady, a picture that is no longer listed is not marked as failed.
        if (pic != null) fragment.failPic(pic);
    }
}
