/*
 * Plays an article's video on the inherited player screen and adds sharing and an error dialog on
 * top. start packs the article id, URLs, title, summary and source into the intent. The base
 * onCreate reads the video URL and title and starts playback, then this onCreate reads the
 * remaining extras. A player error opens a dialog that either opens the original page in a web
 * screen and closes this one, or retries. The first retry fetches a fresh video URL through
 * loadVideo, and later retries restart the current player. retryCount and errorDialog carry that
 * state across errors.
 */
package com.cn21.android.news.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cn21.android.news.R;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.model.ArticleVideo;
import com.cn21.android.news.model.ArticleVideoEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UrlUtil;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ShareDialog;

import java.util.Map;

public class ArticleVideoActivity extends VideoPlayerActivity {

    private String articleId;
    private String contentUrl;
    private String originalUrl;
    private String videoSummary;
    /**
     * The empty default is overwritten in onCreate; getStringExtra returns null when the extra is
     * absent.
     */
    private String from = "";

    private UnsubscribeDialog errorDialog;
    /**
     * Number of dialog retries already taken. After the first retry it stays at 1, and every later
     * retry only restarts the player.
     */
    private int retryCount = 0;

    /**
     * These keys must match those read in onCreate and in the base readIntent (video_url and
     * video_title).
     */
    public static void start(Context context, String articleId, String contentUrl, String originalUrl, String videoTitle, String videoUrl, String videoSummary, String from) {
        Intent intent = new Intent(context, ArticleVideoActivity.class);
        intent.putExtra("video_title", videoTitle);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("content_url", contentUrl);
        intent.putExtra("original_url", originalUrl);
        intent.putExtra("video_summary", videoSummary);
        intent.putExtra("from", from);
        intent.putExtra("article_id", articleId);
        // From an activity the screen opens with no transition. From any other context
        // FLAG_ACTIVITY_NEW_TASK is added, which Android requires when starting an activity
        // outside an activity context.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0); // disable transition
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already set up the player and posted its start, so these fields are
        // read only afterwards and are not available during that setup.
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
            articleId = getIntent().getStringExtra("article_id");
            contentUrl = getIntent().getStringExtra("content_url");
            originalUrl = getIntent().getStringExtra("original_url");
            videoSummary = getIntent().getStringExtra("video_summary");
        }
    }

    @Override
    protected void onPlayProgress(long total, long position) {

    }

    @Override
    protected void onPlayerError() {
        // A new dialog is built only when none exists or the last one is hidden, so repeated
        // errors while a dialog is open do not stack dialogs.
        if (errorDialog==null){
            showErrorDialog();
        }else if (!errorDialog.isShowing()){
            showErrorDialog();
        }
    }

    @Override
    protected void onShareClick() {
        // Share content is built only once a channel is chosen. The link is contentUrl with the
        // user's openid appended by UrlUtil, not the video URL.
        ShareUtils.showShareDialog(this, new ShareDialog.ShareItemListener() {
            @Override
            public void onItemSelected(int channelId) {
                ShareUtils.ShareContent shareContent = new ShareUtils.ShareContent();
                shareContent.articleId = articleId;
                shareContent.title = videoTitle;
                shareContent.content = videoSummary;
                shareContent.url = UrlUtil.appendOpenId(contentUrl);
                ShareUtils.shareOnMainThread(ArticleVideoActivity.this, channelId, shareContent);
            }
        });
    }

    /**
     * Each call builds a new dialog and replaces errorDialog. Confirm opens originalUrl in
     * WebActivity and closes this screen; cancel is the retry action.
     */
    public void showErrorDialog(){
        errorDialog=new UnsubscribeDialog(this,getString(R.string.video_error),"",getString(R.string.video_error_jump_original_url)
                ,getString(R.string.video_error_retry),true,true,true);
        errorDialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {
                WebActivity.start(ArticleVideoActivity.this, videoTitle, originalUrl);
                finish();
            }

            @Override
            public void onCancel() {
                errorDialog.dismiss();
                // Example: on the first error, cancel calls loadVideo and sets retryCount to 1; on
                // the second, cancel releases and starts the current player with no new fetch.
                // retryCount reaches 1 even when loadVideo only shows the offline toast.
                if (retryCount==0){
                    loadVideo();
                    retryCount++;
                }else {
                    player.release();
                    player.start();
                }
            }
        });

        errorDialog.show();
    }

    /**
     * Asks the server again for the article's video. Offline it only shows a toast; otherwise it
     * sends the signed article params and, on success, plays the first list entry. A failed
     * request or an empty URL leaves the player as it is.
     */
    public void loadVideo() {
        if (!NetworkUtil.isNetworkAvailable(mContext)){
            ToastUtils.showToastRes(mContext, R.string.net_not_available);
        }else {
            Map<String, String> args = RequestParams.buildArticleParams(UserInfoUtil.getOpenId(), articleId);
            ApiService service = ApiClient.createService(ApiService.class);
            service.fetchArticleVideo(SignUtil2.signParams(mContext, args)).enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((ArticleVideoEntity) response);
                }

                @Override
                public void onFailure() {

                }

                public void handleResponse(ArticleVideoEntity response) {
                    if (response != null && response.succeed()){
                        if (response.list != null && response.list.size() != 0) {
                            ArticleVideo articleVideo = response.list.get(0);
                            if (articleVideo != null && !TextUtils.isEmpty(articleVideo.videoUrl) ) {
                                // The fetched URL is set up first, and release and start then
                                // restart the player after it.
                                playVideo(articleVideo.videoUrl, null);
                                player.release();
                                player.start();
                            }
                        }
                    }
                }
            });

        }
    }
}
