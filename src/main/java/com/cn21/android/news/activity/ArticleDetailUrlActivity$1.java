package com.cn21.android.news.activity;

/* package */class ArticleDetailUrlActivity$1 {
}
