/*
 * Caches article content and related info in the local database and reads them back on a
 * background task, handing each result to a callback through the inherited handler. loadContent
 * and loadRelated each store their callback in a shared field and queue a query task. The task
 * reads the row and then posts to the handler, which reads the field only at delivery, so a later
 * load call replaces the callback that an earlier pending query will report to. Pictures, the
 * article, marks and related articles are stored as JSON columns: the save methods serialize them
 * before insert, and the query paths rebuild the objects after reading. Updates run as a query, a
 * delete of the old row, then a fresh insert.
 */
package com.cn21.android.news.manage.article;

import android.text.TextUtils;

import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.manage.BaseManager;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @项目描述 article缓存管理
 */

public class ArticleCacheManager  extends BaseManager{

    //单例-------------------------------------------------------------------------
    private static ArticleCacheManager instance;
    /**
     * Zero-length array used only as the monitor for creating the single instance.
     */
    private static final byte[] lock = new byte[0];

    private ArticleCacheManager() {
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner one stops two threads that both saw null from each building an instance.
     */
    public static ArticleCacheManager getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new ArticleCacheManager();
                }
            }
        }
        return instance;
    }
    //回调接口------------------------------------------------------------------
    private ResultCallback<ArticleContentEntity> contentCallback;
    private ResultCallback<ArticleRelatedInfoRes> relatedCallback;

    //获取文章-----------------------------------------------------------------------------

    /**
     * 异步查询
     * @param articleId
     * @param callback
     */
    public synchronized void loadContent(String articleId, ResultCallback<ArticleContentEntity> callback){
        // Only one content callback is kept, so if this is called again before the previous query
        // finishes, both results go to this newest callback.
        contentCallback = callback;
        runInBackground(createContentQueryTask(articleId));
    }

    /**
     * 异步查询相关信息
     * @param articleId
     * @param callback
     */
    public synchronized void loadRelated(String articleId, ResultCallback<ArticleRelatedInfoRes> callback){
        relatedCallback = callback;
        runInBackground(createRelatedQueryTask(articleId));
    }

    //数据库操作-----------------------------------------------------------------------

    /**
     * 创建查询文章内容的线程
     */
    private Runnable createContentQueryTask(String articleId){
        return new Runnable() {
            @Override
            public void run() {
                // Runs on the background task. A null entity means there is no cached row or the
                // id was empty, and it is still delivered so the caller can fall back.
                final ArticleContentEntity entity = queryContent(articleId);
                Logger.info("TAG"," synQueryCacheContent");
//              同步线程post到ui线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("TAG"," run()");
                        if (contentCallback != null) {
                            // Only the JSON form of the picture list comes back from the database,
                            // so the list is rebuilt here before the entity reaches the callback.
                            if (entity !=null) {
                                //将数据库中图片Json转为List
                                entity.articlePictureList = entity.jsonToPicList(entity.articlePictureListJson);
                            }
                            Logger.info("TAG","mArticleContentListener != null");
                            contentCallback.onResult(entity);
                        }
                    }
                });
            }
        };
    }

    /**
     * 查询数据库中指定文章id的数据
     */
    public synchronized ArticleContentEntity queryContent(String articleId){
        ArticleContentEntity entity = null;
        // A null or empty id returns null without a query. If several rows share the id, the first
        // one returned is used.
        if  (!TextUtils.isEmpty(articleId)) {
            Map<String,Object> map =new HashMap<>();
            map.put("article_id",articleId);
            List<ArticleContentEntity> listReadResult = DbOperations.queryByFields(ArticleContentEntity.class,map);

            if (!ListUtils.isEmpty(listReadResult)) {
                entity = listReadResult.get(0);
            }
        }
        return entity;
    }

    /**
     * 保存指定文章id的数据到数据库
     */
    public synchronized void saveContent(ArticleContentEntity entity){
      //缓存到本地数据库
      if (null != entity) {
          //在Entity中entity.articlePictureList为null，要保存首先转为picListJson
          entity.articlePictureListJson = entity.getPicListJson();
          DbOperations.insert(entity);
      }
    }

    /**
     * 更新本地数据库的数据
     */
    public synchronized void updateContent(final ArticleContentEntity entity){
        // Skips a null entity, and skips an entity with empty content when it has read mode or
        // articleType is 2. Because && binds tighter than ||, an entity with articleType 1, no
        // read mode and empty content is still cached.
        if (null == entity || (entity.hasReadMode() || entity.articleType == 2)
                && TextUtils.isEmpty(entity.content)) {
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
              // Looks up by entity.id as the article_id. When an old row exists, the new one is
              // inserted only if the delete reports at least one removed row, so a delete that
              // removes nothing leaves the old row in place.
              ArticleContentEntity result = queryContent(entity.id);
                if (null != result) {
                    int ret = DbOperations.delete2(result);
                    if (ret > 0){
                        saveContent(entity);
                    }
                } else{
                    saveContent(entity);
                }
            }
        });
    }

    /**
     * 删除数据库中的数据
     */
    public synchronized void deleteContent(final String articleId){
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Errors from the query or the delete are printed and swallowed, so they do not
                // propagate out of the task.
                try{
                  ArticleContentEntity  entity = queryContent(articleId);
                  //删除
                  if (entity != null) {
                      DbOperations.delete2(entity);
                  }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    //获取associate数据库数据为RelatedInfo实体------------------------------------------------------------

    /**
     * 创建查询相关信息数据库的线程
     */
    private Runnable createRelatedQueryTask(final String articleId){
        return new Runnable() {
            @Override
            public void run() {
                final ArticleRelatedInfoRes res = queryRelated(articleId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read at delivery time, so it is whichever related callback was set most
                        // recently.
                        if (null !=relatedCallback){
                            relatedCallback.onResult(res);
                        }
                    }
                });
            }
        };
    }

    /**
     * 获取相关信息数据库的指定文章相关信息
     */
    public synchronized ArticleRelatedInfoRes queryRelated(String articleId){
        ArticleRelatedInfoRes resultInfo = null;
        // Unlike queryContent, the id is not checked for emptiness before querying.
        Map<String,Object> map =new HashMap<>();
        //查询数据库
        map.put("article_id",articleId);
        List<ArticleRelatedInfoRes> listReadResult = DbOperations.queryByFields(ArticleRelatedInfoRes.class,map);

        if (!ListUtils.isEmpty(listReadResult)) {
            resultInfo = listReadResult.get(0);
            if (resultInfo != null) {
                // Rebuilds the article, mark and related-article objects from their JSON columns.
                // updateRelated and refreshRelated rely on article being set here.
                resultInfo.article = resultInfo.jsonToArticle();
                resultInfo.mark = resultInfo.jsonToMarks();
                resultInfo.relatedArticles =resultInfo.jsonToRelatedArticles();
            }
        }
        return resultInfo;
    }

    /**
     * 更新本地的数据库的指定文章id的数据
     */
    public synchronized void updateRelated(final ArticleRelatedInfoRes relatedInfo){
        if (relatedInfo == null || relatedInfo.article == null) {
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                //必须要获得
                relatedInfo.id = relatedInfo.article.id;
                ArticleRelatedInfoRes cacheInfo = queryRelated(relatedInfo.article.id);
                if (cacheInfo != null) {
                    // Keeps a like or dislike that is cached as 1 even when the server sends 0;
                    // for example, cached isLike 1 and server isLike 0 gives 1. A cached 0 never
                    // overrides the server value.
                    if (cacheInfo.article!= null && cacheInfo.article.isLike == 1) {
                        relatedInfo.article.isLike = cacheInfo.article.isLike;
                    }
                    if (cacheInfo.article!=null && cacheInfo.article.isUnLike == 1) {
                        relatedInfo.article.isUnLike = cacheInfo.article.isUnLike;

                    }
                    // As in updateContent, the new row is saved only when the delete removed
                    // something.
                    int ret = DbOperations.delete2(cacheInfo);
                    if (ret > 0){
                        //重新保存
                        saveRelated(relatedInfo);
                    }
                } else{
                    saveRelated(relatedInfo);
                }
            }
        });
    }

    /**
     * 相关信息变化后重新指定文章id的保存到数据库
     */
    public synchronized void refreshRelated(final ArticleRelatedInfoRes relatedInfo){
        //更新数据库中的点赞状态，无缓存时直接保存
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // relatedInfo and its article are dereferenced without a null check, so callers
                // must pass an info that has an article.
                ArticleRelatedInfoRes cacheInfo = queryRelated(relatedInfo.article.id);
                if (cacheInfo != null) {
                    if (cacheInfo.article != null) {
                        // The flags are copied into the cached object, but articleJson is
                        // serialized from relatedInfo's article, so the row's whole article JSON
                        // becomes relatedInfo's while the marks and related-article JSON stay as
                        // cached. A cached row whose article did not parse is left untouched.
                        cacheInfo.article.isLike = relatedInfo.article.isLike;
                        cacheInfo.article.isUnLike = relatedInfo.article.isUnLike;
                        cacheInfo.articleJson = relatedInfo.articleToJson();
                        DbOperations.update2(cacheInfo);
                    }
                } else{
                    saveRelated(relatedInfo);
                }
            }
        });
    }

    /**
     * 保存指定文章id的数据到数据库
     */
    public synchronized void saveRelated(ArticleRelatedInfoRes relatedInfo){
        //缓存到数据库
        if (relatedInfo != null && relatedInfo.article != null) {
            // id is set from the article before the JSON columns are filled, so every saved row
            // carries its article id in id.
            relatedInfo.id = relatedInfo.article.id;
            relatedInfo.articleJson = relatedInfo.articleToJson();
            relatedInfo.marksJson = relatedInfo.marksToJson();
            relatedInfo.relatedArticlesJson = relatedInfo.relatedArticlesToJson();
            DbOperations.insert(relatedInfo);
        }
    }

    /**
     *  删除指定文章id的数据
     */
    public synchronized void deleteRelated(final String articleId){
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try{
                    ArticleRelatedInfoRes relatedInfo = queryRelated(articleId);
                    //删除
                    if (relatedInfo != null) {
                        DbOperations.delete2(relatedInfo);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }




}
