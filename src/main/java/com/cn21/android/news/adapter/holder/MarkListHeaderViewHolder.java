/*
 * Fills and handles the header of a mark-list page. The constructor finds every child view once
 * through initViews. bindData then picks one of two layouts. Subscribed users get a menu bar or
 * push toggle, member avatars and a publish entry that depends on permission. Other users get an
 * introduction, a creator card and pay info. Clicks go to activities, to the URL router or to the
 * OnMarkListActionListener set by the host. bindData stores the entity it receives, and onClick,
 * bindAd and setPushSwitch all read it, so bindData must run before them. bindAd sizes a top ad
 * card and keeps a per-list showing count in preferences.
 */
package com.cn21.android.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleMarkCreator;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkListEntity;
import com.cn21.android.news.model.ArticleMarkListMember;
import com.cn21.android.news.model.ArticleMarkListMenu;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.router.UrlRouter;
import com.cn21.android.news.ui.circle.RNCircleInfoActivity;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.ui.mine.PublishActivity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.MarklistOperatingCardView;
import com.cn21.ued.apm.util.UEDAgent;
import com.google.gson.Gson;

import java.util.List;

/**
 * Handles every clickable header view through a single onClick that switches on the view id.
 */
public class MarkListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    /**
     * Holds the last non-null entity given to bindData, and stays null until then. The click
     * handlers, bindAd and setPushSwitch all read it.
     */
    private ArticleMarkListEntity markListEntity;
    /**
     * Refers to the same view as itemView. requestLayout is called on it after the operating
     * card's height changes, so the header is measured again.
     */
    private View rootView;

    private TextView nameTextView, countTextView, purchaseNotesTextView;
    private TextView creatorNameTextView, creatorMemoTextView, introductionTextView, publishTextView;
    private ImageView creatorPicImage, vipImage, backgroundImage, pushSwitchImage;
    private ImageView member1Image, member1VipImage, member2Image, member2VipImage, member3Image, member3VipImage;
    private ImageView singleCreatorImage, singleVipImage;
    private LinearLayout pushLayout, introductionLayout, payInfoLayout, menuLayout;
    private FrameLayout memberLayout, publishLayout;
    private TextView pushTextView;
    private RecyclerView memberRecyclerView;
    private MarklistOperatingCardView operatingCard;

    /**
     * Optional host callbacks. Each use checks for null, so the clicks that need them do nothing
     * until setActionListener is called.
     */
    private OnMarkListActionListener actionListener;

    /**
     * Views are looked up at once, so itemView must already hold the header layout.
     */
    public MarkListHeaderViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        initViews(itemView);
    }

    /**
     * Called once, from the constructor. publishLayout, memberLayout and singleCreatorImage are
     * null-checked before their listener is attached, so the layout may leave them out. The
     * creator picture, the background and the push switch images get listeners without a check.
     */
    public void initViews(View itemView) {
        nameTextView = itemView.findViewById(R.id.name_textView_recylerView_header);
        countTextView = itemView.findViewById(R.id.count_textView_recylerView_header);
        introductionLayout = itemView.findViewById(R.id.introduction_layout_recylerView_header);
        payInfoLayout = itemView.findViewById(R.id.pay_info_layout_recylerView_header);
        creatorPicImage = itemView.findViewById(R.id.creator_pic_imageView_recylerView_header);
        creatorPicImage.setOnClickListener(this);
        vipImage = itemView.findViewById(R.id.isVip_imageView_recylerView_header);
        creatorNameTextView = itemView.findViewById(R.id.creator_name_textView_markList_top);
        creatorMemoTextView = itemView.findViewById(R.id.creator_memo_textView_markList_top);
        introductionTextView = itemView.findViewById(R.id.introduction_textView_recylerView_header);
        purchaseNotesTextView = itemView.findViewById(R.id.purchase_notes_textView_recylerView_header);
        publishTextView = itemView.findViewById(R.id.publish_textView_recylerView_header);
        publishLayout = itemView.findViewById(R.id.publish_layout_recylerView_header);
        if (null != publishLayout) {
            publishLayout.setOnClickListener(this);
        }
        backgroundImage = itemView.findViewById(R.id.bg_imageView_recylerView_header);
        backgroundImage.setOnClickListener(this);
        member1Image = itemView.findViewById(R.id.member_pic1_imageView_recylerView_header);
        member1VipImage = itemView.findViewById(R.id.isVip_pic1_imageView_recylerView_header);
        member2Image = itemView.findViewById(R.id.member_pic2_imageView_recylerView_header);
        member2VipImage = itemView.findViewById(R.id.isVip_pic2_imageView_recylerView_header);
        member3Image = itemView.findViewById(R.id.member_pic3_imageView_recylerView_header);
        member3VipImage = itemView.findViewById(R.id.isVip_pic3_imageView_recylerView_header);
        memberLayout = itemView.findViewById(R.id.member_layout_recylerView_header);
        if (null != memberLayout) {
            memberLayout.setOnClickListener(this);
        }
        singleCreatorImage = itemView.findViewById(R.id.creator_pic_single_imageView_recylerView_header);
        if (null != singleCreatorImage) {
            singleCreatorImage.setOnClickListener(this);
        }
        singleVipImage = itemView.findViewById(R.id.isVip_single_imageView_recylerView_header);
        memberRecyclerView = itemView.findViewById(R.id.member_recylerView_recylerView_header);
        pushLayout = itemView.findViewById(R.id.push_layout_recylerView_header);
        pushTextView = itemView.findViewById(R.id.push_textView_recylerView_header);
        pushSwitchImage = itemView.findViewById(R.id.push_imageView_recylerView_header);
        pushSwitchImage.setOnClickListener(this);
        menuLayout = itemView.findViewById(R.id.menu_layout_recylerView_header);

        // The top ad card is shown or hidden by changing its layout height in bindAd and hideAd;
        // its visibility is not changed.
        operatingCard = itemView.findViewById(R.id.operating_mark_list);
    }

    /**
     * Does nothing for a null entity. A null obj only stores the entity. isSubscribe == 1 picks
     * the subscribed layout, and any other value, 0 included, picks the other one. Views are not
     * reset between binds, so anything skipped on empty input keeps what an earlier bind set, such
     * as the name or the background image.
     */
    public void bindData(ArticleMarkListEntity markListEntity) {
        if (null != markListEntity) {
            this.markListEntity = markListEntity;
            ArticleMarkList markListObj = markListEntity.obj;
            if (null != markListObj) {
                // With an empty URL the background keeps its current image instead of showing the
                // default.
                if (!TextUtils.isEmpty(markListObj.imgUrl)) {
                    ImageLoaderUtils.loadImageNoFormat(context, markListObj.imgUrl, backgroundImage, R.mipmap.bg_default_circle);
                }
                if (1 == markListObj.isSubscribe) {
                    // A non-empty menus list replaces the push row with the menu bar. With no
                    // menus, or null menus, the push toggle row is shown instead.
                    if (null == markListEntity.menus || 0 == markListEntity.menus.size()) {
                        menuLayout.setVisibility(View.GONE);
                        pushLayout.setVisibility(View.VISIBLE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                        pushLayout.setVisibility(View.GONE);
                        bindMenus(markListEntity.menus);
                    }
                    payInfoLayout.setVisibility(View.GONE);
                    introductionLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(markListObj.listName)) {
                        nameTextView.setText(markListObj.listName);
                    }
                    // The count is passed to the format string as text. For example, a
                    // subscribeNum of 12 fills the count_of_follow placeholder with "12".
                    countTextView.setText(context.getString(R.string.count_of_follow, String.valueOf(markListObj.subscribeNum)));
                    bindMembers(markListEntity.members, markListObj.creator);
                    // Values other than 0 and 1 leave the push text and icon as they were.
                    int pushSwitch = markListObj.pushSwitch;
                    if (0 == pushSwitch) {
                        pushTextView.setText(R.string.has_been_closed);
                        pushSwitchImage.setImageResource(R.mipmap.switch_off);
                    } else if (1 == pushSwitch) {
                        pushTextView.setText(R.string.has_been_opened);
                        pushSwitchImage.setImageResource(R.mipmap.switch_on);
                    }
                    // Permissions 1 and 2 both show the publish text and 0 hides it. Any other
                    // value leaves it unchanged. onClick applies the same mapping when the publish
                    // area is tapped.
                    int perMission = markListObj.permission;
                    if (0 == perMission) {
                        publishTextView.setVisibility(View.GONE);
                    } else if (1 == perMission) {
                        publishTextView.setVisibility(View.VISIBLE);
                    } else if (2 == perMission) {
                        publishTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // This is shown here, but it is hidden again further down whenever creator is
                    // non-null, for any payType. It stays visible only when creator is null.
                    publishTextView.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.GONE);
                    pushLayout.setVisibility(View.GONE);
                    introductionLayout.setVisibility(View.VISIBLE);
                    bindMembers(markListEntity.members, markListObj.creator);
                    if (!TextUtils.isEmpty(markListObj.listName)) {
                        nameTextView.setText(markListObj.listName);
                    }
                    countTextView.setText(context.getString(R.string.count_of_follow, String.valueOf(markListObj.subscribeNum)));
                    if (!TextUtils.isEmpty(markListObj.description)) {
                        String strIntroduction = markListObj.description;
                        // Html.fromHtml turns the stored markup into styled text. Only the plain
                        // string is kept, trimmed of the surrounding whitespace and line breaks
                        // the conversion can leave.
                        Spanned spanned = Html.fromHtml(strIntroduction);
                        introductionTextView.setText(spanned.toString().trim());
                    } else {
                        introductionTextView.setText(R.string.no_introduction);
                    }
                    ArticleMarkCreator markCreator = markListObj.creator;
                    if (null != markCreator) {
                        if (!TextUtils.isEmpty(markCreator.nickName)) {
                            creatorNameTextView.setText(markCreator.nickName);
                        }
                        // The memo line is made visible in both branches. An empty memo shows the
                        // default_memo text instead.
                        if (!TextUtils.isEmpty(markCreator.memo)) {
                            creatorMemoTextView.setVisibility(View.VISIBLE);
                            creatorMemoTextView.setText(markCreator.memo);
                        } else {
                            creatorMemoTextView.setVisibility(View.VISIBLE);
                            creatorMemoTextView.setText(R.string.default_memo);
                        }
                        // With an empty icon URL the creator picture keeps its current image.
                        if (!TextUtils.isEmpty(markCreator.iconUrl)) {
                            ImageLoaderUtils.loadFriendIcon(context, markCreator.iconUrl, creatorPicImage, R.mipmap.default_header_img);
                        }
                        setRoleIcon(vipImage, markCreator.roles);
                        // A payType of 0 means no pay info. Any other value shows the pay layout
                        // and chooses the purchase notes by listType. A listType of 0 gives the
                        // list notes and 1 gives the circle notes; other values keep the previous
                        // text.
                        int payType = markListObj.payType;
                        if (0 == payType) {
                            payInfoLayout.setVisibility(View.GONE);
                            publishTextView.setVisibility(View.GONE);
                        } else {
                            // The pay-display event is recorded on every bind that reaches this
                            // branch, including the rebinds done by setPushSwitch.
                            UEDAgent.trackCustomKVEvent(context,"listCircle_pay_display", null, null);
                            payInfoLayout.setVisibility(View.VISIBLE);
                            publishTextView.setVisibility(View.GONE);
                            int listType = markListObj.listType;
                            if (0 == listType) {
                                purchaseNotesTextView.setText(R.string.list_purchase_notes);
                            } else if (1 == listType) {
                                purchaseNotesTextView.setText(R.string.circle_purchase_notes);
                            }
                        }
                    }
                }
            }
        }
    }

    private void bindMenus(final List<ArticleMarkListMenu> menus) {
        // Rebuilds the menu bar. Old children are removed first, so repeated binds do not pile up
        // duplicate items. Iteration stops at the first null menu or the first menu with an empty
        // name, and later entries are never added. For example, [A, B, null, D] shows only A and
        // B.
        if (null != menus && 0 != menus.size()) {
            if (0 < menuLayout.getChildCount()) {
                menuLayout.removeAllViews();
            }
            for (final ArticleMarkListMenu menu : menus) {
                if (null != menu && !TextUtils.isEmpty(menu.name)) {
                    // Inflated without a parent. The layout params of the inner menu view are set
                    // directly below.
                    View itemView = LayoutInflater.from(context).inflate(R.layout.activity_mark_list_recylerview_header_menu_item, null);
                    LinearLayout menuItemLayout = itemView.findViewById(R.id.menu_layout_menu_item);
                    // Width 0 with weight 1 gives each item an equal share of the bar's width.
                    // Each item is 34dp tall and has a 15dp right margin.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                            AppUtils.dpToPx(context, 34.0F), 1.0F);
                    layoutParams.rightMargin = AppUtils.dpToPx(context, 15.0F);
                    menuItemLayout.setLayoutParams(layoutParams);

                    TextView menuItemTextView = itemView.findViewById(R.id.menu_textView_menu_item);
                    menuItemTextView.setText(menu.name);
                    ImageView menuItemIcon = itemView.findViewById(R.id.menu_imageView_menu_item);
                    // With no icon URL the item keeps whatever image its layout defines.
                    if (!TextUtils.isEmpty(menu.icon)) {
                        ImageLoaderUtils.loadImageOptionalCircle(context, menu.icon,
                                menuItemIcon, R.mipmap.group_default_icon, false);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // menu is captured by the listener, so each item opens its own action
                            // through UrlRouter. An empty action makes the tap do nothing.
                            if (!TextUtils.isEmpty(menu.action)) {
                                UrlRouter.getInstance().openUrl(context, menu.action);
                            }
                        }
                    });
                    menuLayout.addView(itemView);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * 设置成员头像
     */
    private void bindMembers(List<ArticleMarkListMember> members, ArticleMarkCreator creator) {
        // Chooses the avatar layout by member count. Exactly 1 member shows a single avatar, and
        // it is drawn from creator, not from that member. Exactly 2 fill two slots and hide the
        // third. Three or more fill the first three slots and ignore the rest. Null or empty
        // members leaves every avatar view untouched.
        if (null != members && 0 != members.size()) {
            if (1 == members.size()) {
                singleCreatorImage.setVisibility(View.VISIBLE);
                memberRecyclerView.setVisibility(View.GONE);
                memberLayout.setVisibility(View.GONE);
                if (null != creator) {
                    if (!TextUtils.isEmpty(creator.iconUrl)) {
                        ImageLoaderUtils.loadFriendIcon(context, creator.iconUrl, singleCreatorImage, R.mipmap.default_header_img);
                    }
                    setRoleIcon(singleVipImage, creator.roles);
                }
            } else {
                singleCreatorImage.setVisibility(View.GONE);
                memberRecyclerView.setVisibility(View.GONE);
                memberLayout.setVisibility(View.VISIBLE);

                if (2 == members.size()) {
                    ArticleMarkListMember memberObj = members.get(0);
                    // A slot is made visible only when its member has an icon URL. Slots 1 and 2
                    // are never hidden here, so a slot shown by an earlier bind stays visible.
                    if (null != memberObj && !TextUtils.isEmpty(memberObj.iconUrl)) {
                        member1Image.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadFriendIcon(context, memberObj.iconUrl, member1Image, R.mipmap.default_header_img);
                    }
                    memberObj = members.get(1);
                    if (null != memberObj && !TextUtils.isEmpty(memberObj.iconUrl)) {
                        member2Image.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadFriendIcon(context, memberObj.iconUrl, member2Image, R.mipmap.default_header_img);
                    }
                    // With two members the third slot is hidden, so an avatar from an earlier bind
                    // with three members does not remain.
                    member3Image.setVisibility(View.GONE);
                } else if (2 < members.size()) {
                    ArticleMarkListMember memberObj = members.get(0);
                    if (null != memberObj && !TextUtils.isEmpty(memberObj.iconUrl)) {
                        member1Image.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadFriendIcon(context, memberObj.iconUrl, member1Image, R.mipmap.default_header_img);
                    }
                    memberObj = members.get(1);
                    if (null != memberObj && !TextUtils.isEmpty(memberObj.iconUrl)) {
                        member2Image.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadFriendIcon(context, memberObj.iconUrl, member2Image, R.mipmap.default_header_img);
                    }
                    memberObj = members.get(2);
                    if (null != memberObj && !TextUtils.isEmpty(memberObj.iconUrl)) {
                        member3Image.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadFriendIcon(context, memberObj.iconUrl, member3Image, R.mipmap.default_header_img);
                    }
                }
            }
        }
    }

    /**
     * Maps UserEntity.getRoleFlag(roles) to a badge: 2 gives auth_v_m, 1 gives the blue version,
     * and any other flag hides the badge. A null view or empty roles leaves the badge as it was.
     */
    private void setRoleIcon(ImageView view, String roles) {
        if (null != view) {
            if (!TextUtils.isEmpty(roles)) {
                if (2 == UserEntity.getRoleFlag(roles)) {
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(R.mipmap.auth_v_m);
                } else if (1 == UserEntity.getRoleFlag(roles)) {
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(R.mipmap.auth_v_m_blue);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable header view, so new clickable views need both
        // setOnClickListener in initViews and a branch here.
        int id = v.getId();
        if (R.id.member_layout_recylerView_header == id) {
            // Opens the circle info page for this list, using the "circleMemberPage" key, only
            // when a list id is bound.
            if (markListEntity != null && markListEntity.obj != null && !TextUtils.isEmpty(markListEntity.obj.listId)) {
                RNCircleInfoActivity.start(context, markListEntity.obj.listId, "circleMemberPage");
            }
        } else if (R.id.publish_layout_recylerView_header == id) {
            if (markListEntity != null && markListEntity.obj != null) {
                ArticleMarkList markListObj = markListEntity.obj;
                // Subscribed users with permission 1 or 2 open PublishActivity with mode 1, the
                // list id, the list name and listType as a string. Permission 0 does nothing.
                // Users who are not subscribed get onSubscribeRequired instead.
                if (1 == markListObj.isSubscribe) {
                    int permission = markListObj.permission;
                    if (0 == permission) {
                    } else if (1 == permission) {
                        UEDAgent.trackCustomKVEvent(context, "listCircle_information_share_click", null, null);
                        PublishActivity.start(context, 1, markListObj.listId,
                                markListObj.listName, "" + markListObj.listType);
                    } else if (2 == permission) {
                        UEDAgent.trackCustomKVEvent(context, "listCircle_information_share_click",null, null);
                        PublishActivity.start(context, 1, markListObj.listId,
                                markListObj.listName, "" + markListObj.listType);
                    }
                } else {
                    if (null != actionListener) {
                        actionListener.onSubscribeRequired();
                    }
                }
            }
        } else if (R.id.bg_imageView_recylerView_header == id) {
            if (null != actionListener) {
                actionListener.onBackgroundClick();
            }
        } else if (R.id.creator_pic_single_imageView_recylerView_header == id) {
            // Opens the follow page of the first member, not of obj.creator. The current user's
            // openId and the member's openid must both be non-empty.
            if (null != markListEntity && null != markListEntity.members && !markListEntity.members.isEmpty()) {
                ArticleMarkListMember memberObj = markListEntity.members.get(0);
                if (null != memberObj && !TextUtils.isEmpty(UserInfoUtil.getOpenId()) && !TextUtils.isEmpty(memberObj.openid)) {
                    RNFollowActivity.start(context, memberObj.openid);
                }
            }
        } else if (R.id.push_imageView_recylerView_header == id) {
            if (null != markListEntity && null != markListEntity.obj) {
                // Asks for the opposite state: 0 requests 1 and 1 requests 0. Nothing visible
                // changes here; the shown state changes only when setPushSwitch is called.
                int pushSwitch = markListEntity.obj.pushSwitch;
                if (0 == pushSwitch) {
                    if (null != actionListener) {
                        actionListener.onPushSwitchClick(1);
                    }
                } else if (1 == pushSwitch) {
                    if (null != actionListener) {
                        actionListener.onPushSwitchClick(0);
                    }
                }
            }
        } else if (R.id.creator_pic_imageView_recylerView_header == id) {
            // The event is recorded before any checks, so it is logged even when no member can be
            // opened.
            UEDAgent.trackCustomKVEvent(context, "listCircle_notSubscribed_listMaster_click", null, null);
            if (null != markListEntity && null != markListEntity.members && !markListEntity.members.isEmpty()) {
                ArticleMarkListMember memberObj = markListEntity.members.get(0);
                if (null != memberObj && !TextUtils.isEmpty(UserInfoUtil.getOpenId()) && !TextUtils.isEmpty(memberObj.openid)) {
                    RNFollowActivity.start(context, memberObj.openid);
                }
            }
        }
    }

    /**
     * May be called at any time; each click reads the current value.
     */
    public void setActionListener(OnMarkListActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 显示顶部广告
     */
    public void bindAd(final StartAdEntity ad, final String listId) {
        // Returns without touching the card until bindData has stored an entity with a non-null
        // obj. Past this point ad must be non-null. The card is first filled and expanded to 41dp,
        // then collapsed again if the rules below say so.
        if (null == markListEntity || null == markListEntity.obj) {
            return;
        }
        operatingCard.showTopAd(ad.content, ad.linkUrl, ad.isRed);
        ViewGroup.LayoutParams layoutParams = operatingCard.getLayoutParams();
        layoutParams.height = AppUtils.dpToPx(context, 41.0F);
        operatingCard.setLayoutParams(layoutParams);
        rootView.requestLayout();

        // Per-list state is kept as JSON under "markListAd_" plus the list id. A missing key gives
        // an empty string, which Gson reads as null, so the first visit has no saved state.
        String markListAdJson = PrefsHelper.getString("markListAd_" + listId, "");
        StartAdEntity markListAd = new Gson().fromJson(markListAdJson, StartAdEntity.class);
        //未订阅顶部广告不显示
        if (0 == markListEntity.obj.isSubscribe) {
            hideAd();
        } else if (null == markListAd || 0 <= markListAd.popupNum) {
            //订阅时无广告语则不显示
            if (TextUtils.isEmpty(ad.content) && 1 == markListEntity.obj.isSubscribe) {
                hideAd();
            } else {
                if (null != markListAd) {
                    // Each showing lowers the saved count. For example, a saved 2 becomes 1, then
                    // 0, then -1, which gives three showings before the card stays hidden.
                    markListAd.popupNum -= 1;
                }
                // With no saved state, Gson writes the text null, which reads back as null on the
                // next bind. So the count never starts and the card keeps showing.
                String json = new Gson().toJson(markListAd);
                PrefsHelper.putString2("markListAd_" + listId, json);
                operatingCard.adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(ad.linkUrl)) {
                            // The ad text is passed to WebActivity together with the link. An
                            // empty link makes the tap do nothing.
                            WebActivity.start(context, ad.content, ad.linkUrl);
                        }
                    }
                });
                operatingCard.closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing hides the card at once and writes popupNum -1 so later binds for
                        // this list keep it hidden. When no saved state exists, nothing is written
                        // and the card returns on the next bind.
                        hideAd();
                        String markListAdJson = PrefsHelper.getString("markListAd_" + listId, "");
                        if (!TextUtils.isEmpty(markListAdJson)) {
                            StartAdEntity markListAd = new Gson().fromJson(markListAdJson, StartAdEntity.class);
                            if (null != markListAd) {
                                markListAd.popupNum = -1;
                                String json = new Gson().toJson(markListAd);
                                PrefsHelper.putString2("markListAd_" + listId, json);
                            }
                        }
                    }
                });
            }
        } else {
            hideAd();
        }
    }

    public void hideAd() {
        // Collapses the card to zero height, the reverse of the 41dp that bindAd sets.
        // requestLayout makes the header measure again.
        ViewGroup.LayoutParams layoutParams = operatingCard.getLayoutParams();
        layoutParams.height = 0;
        operatingCard.setLayoutParams(layoutParams);
        rootView.requestLayout();
    }

    /**
     * 更改push开关
     */
    public void setPushSwitch(int pushSwitch) {
        // Requires bindData to have stored an entity with a non-null obj. Writes the new state
        // into that entity and rebinds the whole header, so every view is refreshed from the
        // entity. Values other than 0 and 1 are ignored.
        if (0 == pushSwitch) {
            pushTextView.setText(R.string.has_been_closed);
            pushSwitchImage.setImageResource(R.mipmap.switch_off);
            markListEntity.obj.pushSwitch = 0;
            bindData(markListEntity);
        } else if (1 == pushSwitch) {
            pushTextView.setText(R.string.has_been_opened);
            pushSwitchImage.setImageResource(R.mipmap.switch_on);
            markListEntity.obj.pushSwitch = 1;
            bindData(markListEntity);
        }
    }

    /**
     * Callbacks for actions the header leaves to its host: onSubscribeRequired when a user who is
     * not subscribed taps publish, onBackgroundClick for the background image, and
     * onPushSwitchClick with the requested new state, 0 or 1.
     */
    public interface OnMarkListActionListener {

        void onSubscribeRequired();

        void onBackgroundClick();

        void onPushSwitchClick(int pushSwitch);
    }
}
