package com.cn21.android.news.manage;

/**
 * 删除一篇推荐文章的回调；int 参数为文章在列表中的位置。
 */
public interface ArticleManagerListener {

    void onDeleteStart(int articleType);

    void onDeleteSuccess(int articleType);

    /**
     * @param requestType ArticleManager.ERROR_TYPE_SERVER 为服务器返回的错误，msg 为服务器提示；
     *                    ERROR_TYPE_NETWORK 为请求失败
     */
    void onDeleteFailed(int articleType, int requestType, String msg);
}
