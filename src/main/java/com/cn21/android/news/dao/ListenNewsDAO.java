/*
 * Stores and reads cached channel news items in one SQLite table, whose name comes from a string
 * resource, mapping each row to a ChannelListNewsEntity keyed by articleId. A single lazily
 * created instance is reached through getInstance, and every method fetches the writable database
 * from the application's helper and gives up quietly, returning false, null or an empty result,
 * when it is not open or a call throws. Writes go through InsertNewsListEntity, which first looks
 * the article up and then either updates or inserts. Reads select by region or channel id lists,
 * or by the local column name, and page through the cursor by hand. The thumbnail URL list is kept
 * in one column as a comma-joined string, converted by a pair of private helpers, and the lookup,
 * write and channel-query methods are synchronized on the single instance while the local-news
 * query, the full clear and the age-based delete are not.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class ListenNewsDAO extends SingletonBase {
    private final static String TAG = ListenNewsDAO.class.getSimpleName();
    /**
     * Resolved once in the constructor and spliced into every SQL string with String.format or
     * concatenation, so it must be a valid table name; nothing assigns it afterwards.
     */
    private String ChannelListNewsTableName = null;

    /**
     * Reading the table name needs the application context to be available when the first
     * getInstance call builds the instance.
     */
    protected ListenNewsDAO() {
        super(true);
        ChannelListNewsTableName = AppApplication.getAppContext().getString(R.string.SQLITE_TABLE_NAME_CHANNEL_LIST);
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only on the
     * first getInstance call, and class initialization makes that creation happen once even with
     * concurrent callers.
     */
    private static class SingletonHolder {
        private static ListenNewsDAO instance = new ListenNewsDAO();
    }

    public static final ListenNewsDAO getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * 查询指定articleId的ChannelListNewsEntity
     *
     * @param articleId
     * @return 查询出错时返回null，未找到时返回空entity
     */
    public synchronized ChannelListNewsEntity GetChannelListNewsEntity(String articleId) {
        // Returned as-is when no row matches, so callers tell found from not found by articleId
        // being set and tell failure by a null return; InsertNewsListEntity relies on exactly
        // these three outcomes.
        ChannelListNewsEntity entity = new ChannelListNewsEntity();
        // The writable handle is fetched on each call rather than kept in a field.
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        Cursor cs = null;
        try {
            if (!m_db.isOpen()) {
                // A closed database is routed through the catch block so that it yields null, the
                // same as a query error, rather than an empty entity.
                throw new Exception();
            }

            String[] args = {articleId};
            String sql = String.format("SELECT * FROM %s WHERE articleId = ? ", ChannelListNewsTableName);
            cs = m_db.rawQuery(sql, args);

            // Only the first matching row is copied, and unlike the list queries this read does
            // not copy columnId or columnName, which the writes do store.
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
                entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
                entity.isHot = cs.getString(cs.getColumnIndex("isHot"));// 是否是热点新闻
                entity.isRecommend = cs.getString(cs.getColumnIndex("isRecommend"));// 是否是推荐
                entity.isSpecial = cs.getString(cs.getColumnIndex("isSpecial"));// 是否是特快专递
                entity.publishTime = cs.getString(cs.getColumnIndex("publishTime"));// 发布时间
                entity.regionId = cs.getString(cs.getColumnIndex("regionId"));// 所属地区
                entity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));// 评论数
                entity.sourceId = cs.getString(cs.getColumnIndex("sourceId"));// 所属频道
                entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
                entity.title = cs.getString(cs.getColumnIndex("title"));
                entity.topTime = cs.getString(cs.getColumnIndex("topTime"));
                entity.summary = cs.getString(cs.getColumnIndex("summary"));
                entity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
                entity.showBigPic = cs.getString(cs.getColumnIndex("showBigPic"));
                entity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
                entity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
                entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
                entity.weight = cs.getString(cs.getColumnIndex("weight"));
                entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
                String thumbImgUrlStr = cs.getString(cs.getColumnIndex("thumbImgUrlList"));
                // An empty or null stored value turns into a null list, not an empty one.
                entity.thumbImgUrlList = this.changeStringToList(thumbImgUrlStr);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing happens in finally so the cursor is released on the found, not-found and
            // exception paths alike.
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return entity;
    }

    /**
     * 添加一条ChannelListNewsEntity，已存在时更新
     *
     * @param newsListEntity
     * @return
     */
    public synchronized boolean InsertNewsListEntity(ChannelListNewsEntity newsListEntity) {
        boolean result = false;
        long lResult = -1;
        // The lookup decides the branch: null means the read failed, so nothing is written and
        // false is returned; a non-null articleId means the row exists and is replaced through
        // UpdateNewsListEntity; an empty entity means insert. This method and both callees
        // synchronize on the same instance, so the lock is re-entered and no other synchronized
        // call can run between lookup and write.
        ChannelListNewsEntity _newsListEntity = GetChannelListNewsEntity(newsListEntity.articleId);
        if (_newsListEntity != null) {
            if (_newsListEntity.articleId != null) {
                result = UpdateNewsListEntity(newsListEntity);
            } else {

                SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
                if (m_db.isOpen()) {
                    try {
                        // The column set here must match UpdateNewsListEntity's so that inserting
                        // and later updating the same article fills the same columns.
                        ContentValues cv = new ContentValues();
                        cv.put("articleId", newsListEntity.articleId);
                        cv.put("articleUrl", newsListEntity.articleUrl);
                        cv.put("isHot", newsListEntity.isHot);// 是否是热点新闻
                        cv.put("isRecommend", newsListEntity.isRecommend);// 是否是推荐
                        cv.put("isSpecial", newsListEntity.isSpecial);// 是否是特快专递
                        cv.put("publishTime", newsListEntity.publishTime);// 发布时间
                        cv.put("regionId", newsListEntity.regionId);// 地区ID
                        cv.put("columnId", newsListEntity.columnId);// 频道ID
                        cv.put("reviewNum", newsListEntity.reviewNum);// 评论数
                        cv.put("sourceId", newsListEntity.sourceId);// 所属频道
                        cv.put("summary", newsListEntity.summary);
                        cv.put("thumbImgUrl", newsListEntity.thumbImgUrl);
                        cv.put("title", newsListEntity.title);
                        cv.put("topTime", newsListEntity.topTime);
                        cv.put("sourceName", newsListEntity.sourceName);
                        cv.put("showBigPic", newsListEntity.showBigPic);
                        cv.put("shareArticleUrl", newsListEntity.shareArticleUrl);
                        cv.put("shareImgUrl", newsListEntity.shareImgUrl);
                        cv.put("columnName", newsListEntity.columnName);
                        cv.put("articleType", newsListEntity.articleType);
                        cv.put("weight", newsListEntity.weight);
                        cv.put("displayType", newsListEntity.displayType);
                        cv.put("thumbImgUrlList", this
                                .changeListToString(newsListEntity.thumbImgUrlList));

                        // SQLiteDatabase.insert returns the new row id or -1 on failure; lResult
                        // also stays -1 if an exception is thrown first, so both cases give false
                        // at the check below.
                        lResult = m_db.insert(ChannelListNewsTableName, null, cv);
                        Log.d(TAG, "InsertNewsListEntity > articleId : " + newsListEntity.articleId + " , regionId : " + newsListEntity.regionId + " , result : " + lResult);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (lResult >= 0) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将逗号分隔的图片地址字符串转换为列表
     *
     * @param thumbImgUrls
     * @return 字符串为空时返回null
     */
    private List<String> changeStringToList(String thumbImgUrls) {
        List<String> list = null;
        // TextUtils.isEmpty covers both null and the empty string. String.split drops trailing
        // empty pieces, so "a,b," gives [a, b], while an empty piece in the middle such as "a,,b"
        // is kept as an empty string.
        if (!TextUtils.isEmpty(thumbImgUrls)) {
            list = new ArrayList<String>();
            String[] thumbImgUrlArray = thumbImgUrls.split(",");
            for (String url : thumbImgUrlArray) {
                list.add(url);
            }
            return list;
        }
        return list;
    }

    /**
     * Turns an id string such as "r3, r7,," into ["3", "7"]: every 'r' and 'c' character is
     * removed wherever it appears, the rest is split on commas, and each piece is trimmed and
     * dropped if empty. A null argument throws NullPointerException from replaceAll.
     */
    private List<String> splitIds(String regionIdStr) {
        List<String> ids = new ArrayList<String>();
        String replace = regionIdStr.replaceAll("r", "");
        replace = replace.replaceAll("c", "");
        for (String id : replace.split(",")) {
            id = id.trim();
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Builds the bind-parameter list for an IN clause so the ids are passed as arguments instead
     * of being pasted into the SQL: 3 gives "?,?,?", 1 gives "?", and 0 gives an empty string.
     */
    private String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Inverse of changeStringToList: ["a", "b"] becomes "a,b" by appending a comma after each URL
     * and cutting off the last one. A null or empty list is stored as null, which
     * changeStringToList reads back as null. Elements are not escaped, so a list round-trips
     * unchanged only when no URL contains a comma.
     */
    private String changeListToString(List<String> urls) {
        String thumbImgUrlStr = null;
        if (urls != null && urls.size() > 0) {
            thumbImgUrlStr = "";
            for (String url : urls) {
                thumbImgUrlStr += (url + ",");
            }
            thumbImgUrlStr = thumbImgUrlStr.substring(0, thumbImgUrlStr.length() - 1);
            return thumbImgUrlStr;
        }
        return thumbImgUrlStr;
    }

    /**
     * 更新一条NewsListEntity
     *
     * @param newsListEntity
     * @return
     */
    public synchronized boolean UpdateNewsListEntity(ChannelListNewsEntity newsListEntity) {
        boolean result = false;
        int lResult = 0;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen()) {
            try {

                // articleId is both the WHERE key and one of the written values, so the key column
                // is rewritten with the same value.
                String[] args = {newsListEntity.articleId};
                ContentValues cv = new ContentValues();
                cv.put("articleId", newsListEntity.articleId);
                cv.put("articleUrl", newsListEntity.articleUrl);
                cv.put("isHot", newsListEntity.isHot);// 是否是热点新闻
                cv.put("isRecommend", newsListEntity.isRecommend);// 是否是推荐
                cv.put("isSpecial", newsListEntity.isSpecial);// 是否是特快专递
                cv.put("publishTime", newsListEntity.publishTime);// 发布时间
                cv.put("regionId", newsListEntity.regionId);// 地区ID
                cv.put("columnId", newsListEntity.columnId);// 频道ID
                cv.put("reviewNum", newsListEntity.reviewNum);// 评论数
                cv.put("sourceId", newsListEntity.sourceId);// 所属频道
                cv.put("summary", newsListEntity.summary);
                cv.put("thumbImgUrl", newsListEntity.thumbImgUrl);
                cv.put("title", newsListEntity.title);
                cv.put("topTime", newsListEntity.topTime);
                cv.put("sourceName", newsListEntity.sourceName);
                cv.put("showBigPic", newsListEntity.showBigPic);
                cv.put("shareArticleUrl", newsListEntity.shareArticleUrl);
                cv.put("shareImgUrl", newsListEntity.shareImgUrl);
                cv.put("columnName", newsListEntity.columnName);
                cv.put("articleType", newsListEntity.articleType);
                cv.put("weight", newsListEntity.weight);
                cv.put("displayType", newsListEntity.displayType);
                cv.put("thumbImgUrlList", this
                        .changeListToString(newsListEntity.thumbImgUrlList));
                // update returns the number of rows changed; lResult stays 0 when the call throws,
                // so a missing article, a failed update and a closed database all return false.
                lResult = m_db.update(ChannelListNewsTableName, cv, "articleId=?", args);
                Log.d(TAG, "UpdateNewsListEntity > articleId : " + newsListEntity.articleId + " , regionId : " + newsListEntity.regionId + " , result : " + lResult);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (lResult <= 0) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 删除一条NewsListEntity
     *
     * @param newsListEntity
     * @return
     */
    public synchronized boolean DeleteNewsListEntity(ChannelListNewsEntity newsListEntity) {
        boolean result = false;

        // delete returns the number of removed rows, never negative, so true means only that the
        // statement ran, including when no row had that articleId; false comes from an exception
        // or a closed database.
        int lResult = -1;

        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                String[] args = {newsListEntity.articleId};
                lResult = m_db.delete(ChannelListNewsTableName, "articleId=?", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (lResult < 0) {
                result = false;
            } else {
                result = true;
            }

        }
        return result;
    }

    /**
     * 查询频道新闻列表第一条newsListEntity
     *
     * @param regionIdStr
     * @return
     */
    public synchronized ChannelListNewsEntity getFristChannelNewsListEntity(String regionIdStr) {
        // Returned unchanged when nothing matches or the query fails, so callers see an empty
        // entity rather than null in those cases.
        ChannelListNewsEntity entity = new ChannelListNewsEntity();

        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen()) {
            Cursor cs = null;
            String listIds = "regionId";
            // Any 'c' anywhere switches the column to columnId, otherwise regionId is used:
            // "c12,c15" becomes columnId IN (?,?) with arguments 12 and 15, and "r3" becomes
            // regionId IN (?) with 3. regionIdStr must not be null, since contains is called
            // before the try.
            if (regionIdStr.contains("c")) { // 按频道ID查询
                listIds = "columnId";
            }
            try {
                List<String> ids = splitIds(regionIdStr);
                String sql = String.format(
                        "SELECT * FROM %s WHERE " + listIds + " IN (" + buildPlaceholders(ids.size()) + ") ORDER BY topTime DESC"
                        , ChannelListNewsTableName);
                cs = m_db.rawQuery(sql, ids.toArray(new String[ids.size()]));

                // From the cursor's initial before-first position one moveToNext lands on the
                // first row, which under ORDER BY topTime DESC is the one with the greatest
                // topTime; it returns false on an empty result.
                if (cs.moveToNext()) {
                    entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
                    entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
                    entity.isHot = cs.getString(cs.getColumnIndex("isHot"));// 是否是热点新闻
                    entity.isRecommend = cs.getString(cs.getColumnIndex("isRecommend"));// 是否是推荐
                    entity.isSpecial = cs.getString(cs.getColumnIndex("isSpecial"));// 是否是特快专递
                    entity.publishTime = cs.getString(cs.getColumnIndex("publishTime"));// 发布时间
                    entity.regionId = cs.getString(cs.getColumnIndex("regionId"));// 所属地区
                    entity.columnId = cs.getString(cs.getColumnIndex("columnId"));
                    entity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));// 评论数
                    entity.sourceId = cs.getString(cs.getColumnIndex("sourceId"));// 所属频道
                    entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
                    entity.title = cs.getString(cs.getColumnIndex("title"));
                    entity.topTime = cs.getString(cs.getColumnIndex("topTime"));
                    entity.summary = cs.getString(cs.getColumnIndex("summary"));
                    entity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
                    entity.showBigPic = cs.getString(cs.getColumnIndex("showBigPic"));
                    entity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
                    entity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
                    entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
                    entity.weight = cs.getString(cs.getColumnIndex("weight"));
                    entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
                    String thumbImgUrlStr = cs.getString(cs.getColumnIndex("thumbImgUrlList"));
                    entity.thumbImgUrlList = this.changeStringToList(thumbImgUrlStr);
                }
            } catch (SQLiteMisuseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return entity;
            } finally {
                if (cs != null && !cs.isClosed()) {
                    cs.close();
                }
            }
        }
        return entity;
    }

    /**
     * 分页获取频道新闻列表
     *
     * @param PageSize
     * @param pageNum
     * @param regionIdStr
     * @return
     */
    public synchronized List<ChannelListNewsEntity> getChannelNewsListEntities(int PageSize, int pageNum, String regionIdStr) {
        // Every path returns this list, so callers never get null; a closed database also gives it
        // back empty.
        List<ChannelListNewsEntity> list = new ArrayList<ChannelListNewsEntity>();
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen()) {
            Cursor cs = null;
            // A null id string yields an empty list.
            if (regionIdStr != null) {
                String listIds = "regionId";
                if (regionIdStr.contains("c")) { // 按频道ID查询
                    listIds = "columnId";
                }
                try {
                    List<String> ids = splitIds(regionIdStr);
                    String sql = String.format("SELECT * FROM %s WHERE " + listIds + " IN (" + buildPlaceholders(ids.size()) + ") ORDER BY topTime DESC", ChannelListNewsTableName);
                    cs = m_db.rawQuery(sql, ids.toArray(new String[ids.size()]));
                    int recordNum = cs.getCount();

                    // Row indexes here are 0-based cursor positions: PageSize 10 and pageNum 2
                    // give startRow 10 and endRow 19, and the cursor is parked at 9 so that the
                    // first moveToNext reaches row 10. For pageNum 1 the park position is -1, the
                    // cursor's before-first position.
                    int startRow = (pageNum - 1) * PageSize;
                    int endRow = (pageNum) * PageSize - 1;
                    cs.moveToPosition(startRow - 1);
                    Log.d("channelListDao", "startRow：" + startRow + " endRow：" + endRow + " recordNum:" + recordNum + " cs position：" + cs.getPosition());
                    Log.i("channelListDao", "getInstallWebappList=>start:" + startRow + "/end:" + endRow);

                    // With recordNum 25 and startRow 30 the page is past the end and an empty list
                    // returns; when recordNum equals startRow the loop's first moveToNext fails
                    // and the list also comes back empty.
                    if (recordNum < startRow) {
                        return list;
                    }
                    int pos = startRow;
                    // moveToNext runs before the range test, so rows are taken while pos stays
                    // within endRow; continuing the example, pos goes from 10 to 19 and the loop
                    // ends when pos reaches 20, or earlier when rows run out, giving a last page
                    // shorter than PageSize.
                    while (cs.moveToNext() && (pos >= startRow && pos <= endRow)) {
                        ChannelListNewsEntity entity = new ChannelListNewsEntity();
                        entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
                        entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
                        entity.isHot = cs.getString(cs.getColumnIndex("isHot"));// 是否是热点新闻
                        entity.isRecommend = cs.getString(cs.getColumnIndex("isRecommend"));// 是否是推荐
                        entity.isSpecial = cs.getString(cs.getColumnIndex("isSpecial"));// 是否是特快专递
                        entity.publishTime = cs.getString(cs.getColumnIndex("publishTime"));// 发布时间
                        entity.regionId = cs.getString(cs.getColumnIndex("regionId"));// 地区ID
                        entity.columnId = cs.getString(cs.getColumnIndex("columnId"));// 频道ID
                        entity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));// 评论数
                        entity.sourceId = cs.getString(cs.getColumnIndex("sourceId"));// 所属频道
                        entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
                        entity.title = cs.getString(cs.getColumnIndex("title"));
                        entity.topTime = cs.getString(cs.getColumnIndex("topTime"));
                        entity.summary = cs.getString(cs.getColumnIndex("summary"));
                        entity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
                        entity.showBigPic = cs.getString(cs.getColumnIndex("showBigPic"));
                        entity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
                        entity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
                        entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
                        entity.weight = cs.getString(cs.getColumnIndex("weight"));
                        entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
                        String thumbImgUrlStr = cs.getString(cs.getColumnIndex("thumbImgUrlList"));
                        entity.thumbImgUrlList = this.changeStringToList(thumbImgUrlStr);
                        list.add(entity);
                        pos++;
                    }
                } catch (SQLiteMisuseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    return list;
                } finally {
                    if (cs != null && !cs.isClosed()) {
                        cs.close();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 分页获取本地新闻列表
     *
     * @param PageSize
     * @param pageNum
     * @return
     */
    public List<ChannelListNewsEntity> getLocNewsListEntities(int PageSize, int pageNum) {
        List<ChannelListNewsEntity> list = new ArrayList<ChannelListNewsEntity>();
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen()) {
            Cursor cs = null;
            try {
                // Selects by the literal column name rather than by ids and orders by publishTime
                // instead of topTime, so its order differs from the channel queries.
                String sql = String.format("SELECT * FROM %s WHERE columnName IN ('本地') ORDER BY publishTime DESC", ChannelListNewsTableName);
                cs = m_db.rawQuery(sql, null);
                // 统计条目的数量
                int recordNum = cs.getCount();

                // Unlike getChannelNewsListEntities, positions here count from 1: PageSize 10 and
                // pageNum 2 give rows 11 to 20, and with only 8 rows the check below returns an
                // empty list.
                int startRow = (pageNum - 1) * PageSize + 1;
                int endRow = pageNum * PageSize;

                Log.i(TAG, "getInstallWebappList=>start:" + startRow + "/end:" + endRow);

                if (recordNum < startRow) {
                    return list;
                }
                int pos = 1;
                // The cursor is walked from the first row and pos counts every row, so rows before
                // startRow and after endRow are visited but skipped; the loop does not stop at
                // endRow.
                while (cs.moveToNext()) {
                    if (pos >= startRow && pos <= endRow) {
                        ChannelListNewsEntity entity = new ChannelListNewsEntity();
                        entity.articleId = cs.getString(cs.getColumnIndex("articleId"));
                        entity.articleUrl = cs.getString(cs.getColumnIndex("articleUrl"));
                        entity.isHot = cs.getString(cs.getColumnIndex("isHot"));// 是否是热点新闻
                        entity.isRecommend = cs.getString(cs.getColumnIndex("isRecommend"));// 是否是推荐
                        entity.isSpecial = cs.getString(cs.getColumnIndex("isSpecial"));// 是否是特快专递
                        entity.publishTime = cs.getString(cs.getColumnIndex("publishTime"));// 发布时间
                        entity.regionId = cs.getString(cs.getColumnIndex("regionId"));// 地区ID
                        entity.columnId = cs.getString(cs.getColumnIndex("columnId"));// 频道ID
                        entity.reviewNum = cs.getString(cs.getColumnIndex("reviewNum"));// 评论数
                        entity.sourceId = cs.getString(cs.getColumnIndex("sourceId"));// 所属频道
                        entity.thumbImgUrl = cs.getString(cs.getColumnIndex("thumbImgUrl"));
                        entity.title = cs.getString(cs.getColumnIndex("title"));
                        entity.topTime = cs.getString(cs.getColumnIndex("topTime"));
                        entity.summary = cs.getString(cs.getColumnIndex("summary"));
                        entity.sourceName = cs.getString(cs.getColumnIndex("sourceName"));
                        entity.showBigPic = cs.getString(cs.getColumnIndex("showBigPic"));
                        entity.shareArticleUrl = cs.getString(cs.getColumnIndex("shareArticleUrl"));
                        entity.shareImgUrl = cs.getString(cs.getColumnIndex("shareImgUrl"));
                        entity.articleType = cs.getString(cs.getColumnIndex("articleType"));
                        entity.weight = cs.getString(cs.getColumnIndex("weight"));
                        entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
                        String thumbImgUrlStr = cs.getString(cs.getColumnIndex("thumbImgUrlList"));
                        entity.thumbImgUrlList = this.changeStringToList(thumbImgUrlStr);
                        list.add(entity);
                    }
                    ++pos;
                }
            } catch (SQLiteMisuseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return list;
            } finally {
                if (cs != null && !cs.isClosed()) {
                    cs.close();
                }
            }
        }
        return list;
    }

    /**
     * 清除所有新闻列表
     *
     * @return
     */
    public boolean cleanChannelNewsListEntity() {
        boolean result = false;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                // Removes every row of the table in one statement; the result is true when execSQL
                // returns without throwing, and any exception is swallowed without a log.
                String deleteInfoSqlString = "DELETE  FROM " + ChannelListNewsTableName;
                m_db.execSQL(deleteInfoSqlString);
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * 删除某个时间点之前发布的新闻
     *
     * @param day
     * @return
     */
    public boolean deleteOlderTime(int day) {
        boolean result = false;
        int lResult = -1;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen()) {
            try {
                // ClientUtil.getDayString(day, 1) supplies the cutoff; rows whose publishTime
                // compares lower than that string in SQLite are deleted.
                String time = ClientUtil.getDayString(day, 1);
                String[] args = {time};
                lResult = m_db.delete(ChannelListNewsTableName, "publishTime < ?", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // lResult starts at -1 and delete never returns a negative count. The result is
            // therefore true whenever the delete ran, even if no row was removed, and false if
            // the delete threw.
            if (lResult < 0) {
                result = false;
            } else {
                result = true;
            }

        }
        return result;
    }
}
