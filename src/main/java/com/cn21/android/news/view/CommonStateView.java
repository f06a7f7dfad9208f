/*
 * Shows one of several placeholder states over a page: a loading indicator, or a tip panel made of
 * an icon, a title, content text, an optional action button and a retry label. Callers pick the
 * state through setPageState, whose integer selects loading, empty, network error, removed
 * article, not logged in or hidden. The empty state further branches on pageFrom, so setPageFrom
 * must be called before setPageState(2). The action button reports to OnButtonClickListener, and
 * in the network-error state a tap anywhere on the view reports to OnErrorListener. A positive
 * maxHeight caps the view's height during measurement.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.Logger;

public class CommonStateView extends LinearLayout implements View.OnClickListener {
    private String logTag = getClass().getSimpleName();

    private Context context;

    /**
     * Any value outside 1 to 5 hides the whole view; the field only remembers the last value
     * passed to setPageState, for getPageState.
     */
    private int pageState;// 页面状态 1: 加载中 2:空态 3:网络出错 4:已下架 5:未登录
    /**
     * Height cap in pixels, applied in onMeasure; the default 0, or any negative value, leaves
     * measurement untouched.
     */
    private int maxHeight;

    private LinearLayout globalLayout; // 全局布局
    private LinearLayout loadingLayout; // 加载中视图
    private LinearLayout tipLayout; // 提示视图
    private ImageView tipIcon;
    private TextView tipContent;
    private TextView tipTitle;
    private Button tipButton;
    private TextView retryView;
    private TextView loadingTipContent;

    private OnErrorListener errorListener;

    public interface OnErrorListener {
        void onRetry();
    }


    public interface OnButtonClickListener {
        void onButtonClick();
    }

    private OnButtonClickListener buttonClickListener;

    public CommonStateView(Context context) {
        this(context, null);
    }

    public CommonStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflates the layout as children of this view, so each id looked up below must exist in
        // that layout. The tip button gets this view as its click listener right away, while the
        // view itself only gets it in showNetworkError.
        inflate(context, R.layout.common_state_view, this);

        globalLayout = (LinearLayout) findViewById(R.id.globalLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        tipIcon = (ImageView) findViewById(R.id.tipIcon);
        tipContent = (TextView) findViewById(R.id.tipContent);
        tipTitle = (TextView) findViewById(R.id.tipTitle);
        tipButton = (Button) findViewById(R.id.tipBtn);
        tipButton.setOnClickListener(this);
        retryView = (TextView) findViewById(R.id.retry);
        loadingTipContent = (TextView) findViewById(R.id.loadingTipContent);
    }

    /**
     * Only two views are wired to this listener: the tip button and, after showNetworkError, this
     * view itself. Any click that is not the button is therefore treated as a retry, and a missing
     * listener makes the click do nothing.
     */
    @Override
    public void onClick(View v) {
        Logger.debug(logTag, "CommonStateView onClick()");

        if (v.getId() == R.id.tipBtn) {
            if (buttonClickListener != null) {
                buttonClickListener.onButtonClick();
            }
        } else {
            if (errorListener != null) {
                errorListener.onRetry();
            }
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * With a positive maxHeight the parent's height spec is rewritten before LinearLayout measures
     * its children. With maxHeight 500, EXACTLY 800 becomes EXACTLY 500, AT_MOST 300 stays AT_MOST
     * 300, and UNSPECIFIED becomes AT_MOST 500, so the view may be shorter than the cap but never
     * taller. Width passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int dstHeightMeasureSpec = heightMeasureSpec;
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    dstHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(heightSize, maxHeight), MeasureSpec.EXACTLY);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    dstHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.AT_MOST:
                    dstHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(heightSize, maxHeight), MeasureSpec.AT_MOST);
                    break;
            }

            super.onMeasure(widthMeasureSpec, dstHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Selects the empty-state wording in showEmptyTip; the default 0, and any value without its
     * own branch, fall back to the generic empty tip.
     */
    private int pageFrom;

    public int getPageFrom() {
        return pageFrom;
    }

    public void setPageFrom(int pageFrom) {
        this.pageFrom = pageFrom;
    }

    public int getPageState() {
        return pageState;
    }

    /**
     * Each visible state makes this view VISIBLE, swaps the loading and tip layouts, then fills
     * the tip parts. The global layout is made clickable on every call so that, as a clickable
     * child, it consumes taps over the placeholder; only showNetworkError turns that off so taps
     * reach this view's retry listener. States 4 and 5 leave this view's own clickable flag as the
     * previous state left it.
     */
    public void setPageState(int mState) {
        // 设置全局布局可点击
        globalLayout.setClickable(true);
        this.pageState = mState;
        switch (pageState) {
            // ---Loading---
            case 1:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);

                // Loading does not touch the tip parts, so whatever an earlier state put there
                // remains, only hidden.
                this.setClickable(false);
                break;

            // ---空态---
            case 2:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);

                this.setClickable(false);
                // showEmptyTip never touches the retry label, so it is hidden here; otherwise a
                // previous network error would leave it showing.
                setRetryVisibility(View.GONE);

                // Reads pageFrom, so the wording depends on the last setPageFrom call.
                showEmptyTip();

                break;
            // ---网络出错视图---
            case 3:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);

                // 显示出错原因，注册点击事件
                showNetworkError();
                break;
            // ---已下架
            case 4:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);

                this.setTipIcon(R.mipmap.null_common);
                this.setTipTitle("此文章已下架");
                // An empty string hides the content line instead of showing blank space.
                this.setTipContent("");
                setTipBtnVisibility(View.GONE);
                setRetryVisibility(View.GONE);
                break;
            // ---用户未登录---
            case 5:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);

                this.setTipIcon(R.mipmap.null_network_fail);
                this.setTipTitle("登录后查看我关注的人的文章");
                this.setTipContent("");
                // Only the button's look is set here; what the tap does is left to the registered
                // OnButtonClickListener.
                setTipBtnText("登录");
                setTipBtnVisibility(View.VISIBLE);
                setRetryVisibility(View.GONE);

                break;
            // ---隐藏---
            default:
                // Covers 0 and every unknown value: the whole view is removed from layout.
                this.setClickable(false);
                this.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills only the tip parts (icon, title, content, button) for the current pageFrom and leaves
     * layout and retry visibility to setPageState, so calling it alone on a hidden or loading view
     * changes nothing visible. Branches that hide the button skip setting its text, so text from
     * an earlier state stays in the hidden button.
     */
    public void showEmptyTip() {
        if (pageFrom == 1) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("暂无评论");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 7) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("暂无通知");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 2) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("暂无相关记录，换个关键词试试");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 3) {
            // Icon 0 hides the icon, so this case shows the title alone.
            this.setTipIcon(0);
            this.setTipTitle("独到评论，没你怎行~~");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 4) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("还没有关注~");
            this.setTipContent("主人，我不想一个人孤单寂寞冷");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("去关注");
        } else if (pageFrom == 8) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("还没有粉丝~");
            this.setTipContent("主人，家里怎么都没人来玩儿");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 5) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("暂无提现记录");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 9) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("暂无收入记录");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 21) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("暂无私信");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 6) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("有用的文章很难找？ ");
            this.setTipContent("点击文章右下角的 「···」 来收藏吧");
            setTipBtnVisibility(View.VISIBLE);
            // The second call wins, so the button ends hidden for this page.
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 10) {
            this.setTipIcon(R.mipmap.null_other_no_fans);
            this.setTipTitle("此人很高冷，还没有任何关注呢");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 11) {
            this.setTipIcon(R.mipmap.null_other_no_fans);
            this.setTipTitle("你将是他的第一个粉丝，关注他吧");
            this.setTipContent("");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("关注他");
        } else if (pageFrom == 14) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("还没有推荐");
            this.setTipContent("主人，我不想独守空房了");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("推荐文章");
        } else if (pageFrom == 12) {
            // Icon, title and content all hide, leaving the button as the only visible tip part.
            this.setTipIcon(0);
            this.setTipTitle("");
            this.setTipContent("");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("随意去看看");
        } else if (pageFrom == 15) {
            this.setTipIcon(R.mipmap.null_network_fail);
            this.setTipTitle("识别失败");
            this.setTipContent("请检查所扫描二维码是否为看荐二维码");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 16) {
            this.setTipIcon(R.mipmap.null_network_fail);
            this.setTipTitle("还没有找到你的新朋友");
            this.setTipContent("邀请朋友来看荐找你");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("分享二维码");
        } else if (pageFrom == 17) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("还没有创建黑板报呢~~");
            this.setTipContent("");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("创建黑板报");
        } else if (pageFrom == 18) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("你还未关注过任何人~~");
            this.setTipContent("");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("去关注");
        } else if (pageFrom == 19) {
            // Every tip part is hidden, so this case shows an empty tip panel.
            this.setTipIcon(0);
            this.setTipTitle("");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 20) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("暂无摘抄");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        } else if (pageFrom == 23) {
            this.setTipIcon(R.mipmap.null_contact);
            this.setTipTitle("找寻通讯录好友，需获取系统通讯录访问权限，请允许看荐访问通讯录。");
            this.setTipContent("");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("访问通讯录");
        } else if (pageFrom == 25) {
            this.setTipIcon(R.mipmap.null_other_no_follow);
            this.setTipTitle("你的好友还没有使用看荐");
            this.setTipContent("");
            setTipBtnVisibility(View.VISIBLE);
            setTipBtnText("推荐给好友");
        } else if (pageFrom == 26) {
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("暂时无法查看");
            this.setTipContent("摘抄不存在");
            setTipBtnVisibility(View.GONE);
        } else {
            // Fallback for the default pageFrom 0 and for any value without its own branch.
            this.setTipIcon(R.mipmap.null_common);
            this.setTipTitle("没有内容");
            this.setTipContent("");
            setTipBtnVisibility(View.GONE);
        }
    }

    /**
     * 设置全局布局的背景
     *
     * @param resId 背景RES ID
     */
    public void setGlobalLayoutBg(int resId) {
        globalLayout.setBackgroundResource(resId);
    }

    /**
     * 显示网络错误视图
     */
    public void showNetworkError() {
        // setPageState has just made globalLayout clickable, and a clickable child consumes the
        // tap before this view sees it, so it is made non-clickable first. setOnClickListener then
        // routes taps anywhere on the view to onClick, which reports them as onRetry.
        globalLayout.setClickable(false);
        this.setClickable(true);
        // 注册点击事件
        this.setOnClickListener(this);
        this.setTipIcon(R.mipmap.null_network_fail);
        this.setTipTitle("网络不顺畅");
        this.setTipContent("");
        // 显示重试
        setRetryVisibility(View.VISIBLE);
        this.setTipBtnVisibility(View.GONE);
    }

    /**
     * 设置加载提示的内容文字
     */
    public void setLoadingTipContent(String content) {
        loadingTipContent.setText(content);
    }

    /**
     * 设置TIP内容，内容为空时隐藏
     */
    public void setTipContent(String content) {
        // TextUtils.isEmpty treats null like an empty string, so both hide the view; the old text
        // stays in the hidden view.
        if (!TextUtils.isEmpty(content)) {
            tipContent.setVisibility(View.VISIBLE);
            tipContent.setText(content);
        } else
            tipContent.setVisibility(View.GONE);
    }

    /**
     * 设置TIP 标题，标题为空时隐藏
     */
    public void setTipTitle(String title) {
        // Same rule as setTipContent: null or empty hides the title without clearing its old text.
        if (!TextUtils.isEmpty(title)) {
            tipTitle.setVisibility(View.VISIBLE);
            tipTitle.setText(title);
        } else
            tipTitle.setVisibility(View.GONE);
    }

    /**
     * 设置重试视图的可见性
     *
     * @param visibility
     */
    public void setRetryVisibility(int visibility) {
        retryView.setVisibility(visibility);
    }

    public void setTipBtnVisibility(int visibility) {
        tipButton.setVisibility(visibility);
    }

    public void setTipBtnText(String value) {
        tipButton.setText(value);
    }

    /**
     * 设置TIP ICON
     *
     * @param iconRes 图标资源ID ; 0 隐藏
     */
    public void setTipIcon(int iconRes) {
        // The previous image stays set on the hidden view and shows again only after a nonzero id.
        if (iconRes == 0) {
            tipIcon.setVisibility(View.GONE);
        } else {
            tipIcon.setVisibility(View.VISIBLE);
            tipIcon.setImageResource(iconRes);
        }
    }

}
