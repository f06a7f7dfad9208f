/*
 * Maps request paths to handler functions and turns each request into a JSON object, a JSON string
 * or an HTML page built from the shared in-memory Store. The constructor registers every route in
 * one map. Splash routes are made from the splash entries present in the Store at that moment, so
 * a splash added later gets no path. answer looks the path up and unwraps a J builder into its
 * JsonObject. If no route matches, it sends requests for two sign-in hosts to signIn. It then
 * treats a/, client/ or share/<id>.html as an article page, and otherwise returns null. Handlers
 * read parameters through Req.p and Req.i, build replies with J, and wrap most new-style replies
 * in the ok/fail envelope whose ret is 0 on success. Many handlers also change the Store's users,
 * articles, comments and other lists, which later requests then read.
 */
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import newsserver.NewsServer.Req;
import newsserver.Store.Article;
import newsserver.Store.Comment;
import newsserver.Store.Group;
import newsserver.Store.User;
import newsserver.Store.Withdraw;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新闻服务端替身的接口：路径到应答的路由。应答的字段名与应用的模型（model.*、entity.*）一致；
 * 新版接口的外层是 BaseEntity（ret 为 0 表示成功，msg 为提示），旧版客户端接口是 Rows/Total 或 status。
 */
final class Api {

    /** 提现的最低金额，单位分 */
    static final int MINIMUM_WITHDRAW = 100;

    private final Store store;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    /** 通行证中心：第三方帐号（类型:openid，无 openid 时类型:token）到所绑定的通行证帐号 {name, nickname} */
    private final Map<String, String[]> passBindings = new HashMap<>();

    Api(Store store) {
        this.store = store;
        // ---- 启动：设备 openid、启动配置、升级检查、广告、推送订阅 ----
        on("api/userCenter/initTags.do", this::initTags);
        on("api/userCenter/checkStatus.do", this::checkStatus);
        on("api/app/checkDevelopVersion.do", this::checkDevelopVersion);
        on("api/v5/article/getOperating.do", this::noAd);
        on("api/client/v2/getSplashImage.do", this::splashImages);
        for (Map.Entry<String, String> splash : store.splashs.entrySet()) {
            on("splash/" + splash.getKey(), r -> splash.getValue());
        }
        on("push/v1/pub/subscribe.do", this::pushSubscribe);
        on("push/v1/server/get.do", Broker::mqttInfo);
        on("api/clientSuit/expireToken.do", this::expireToken);
        on("api/message/submitOpenid.do", this::submitPushOpenid);
        // ---- 频道与文章列表 ----
        on("api/v5/group/channelList.do", this::channelList);
        on("api/v5/group/list.do", this::groupList);
        on("api/v5/group/follow.do", this::followGroups);
        on("api/v5/group/subscribe.do", this::subscribeGroup);
        on("api/v5/group/articleList.do", this::groupArticles);
        on("api/v5/tag/articleList.do", r -> {
            r.params.putIfAbsent("groupId", r.p("tagId", ""));
            return groupArticles(r);
        });
        on("api/client/v2/getSubscribeList.do", this::navColumns);
        on("api/client/v2/getDefaultNav.do", r -> {
            // 不带地区时是默认频道：头条等分组所在的地区（1505）
            r.params.putIfAbsent("regionId", "1505");
            return navColumns(r);
        });
        on("api/client/v2/submmitInviter.do", this::submitInviter);
        on("api/client/v2/inviteNewUser.do", this::inviteNewUser);
        on("api/subscribe/getPressList.do", this::pressList);
        on("api/subscribe/getUserPressList.do", this::userPressList);
        on("api/subscribe/syncUserPress.do", this::syncUserPress);
        on("api/subscribe/delUserPress.do", this::deleteUserPress);
        on("api/client/v2/getClientArticleList.do", this::columnArticles);
        on("api/client/v2/getArticleList.do", this::columnArticles);
        on("api/client/v2/getArticlePicList.do", this::articlePictures);
        on("api/client/v2/getShareContent.do", this::shareContent);
        on("api/subscribe/addFav.do", this::addFav);
        on("api/subscribe/delUserFav.do", this::deleteFav);
        on("api/subscribe/getUserFavList.do", this::favList);
        on("api/subscribe/syncUserFav.do", this::syncFavs);
        on("api/client/v2/getLocalNewsList.do", this::localNews);
        on("api/client/v2/getUserInfo.do", this::oldUserInfo);
        on("api/client/v2/getClientConfig.do", this::clientConfig);
        on("api/client/v2/getHistoryPublishList.do", this::historyPushList);
        on("api/client/v2/getPublishList.do", this::pushList);
        on("api/v5/feed/list.do", this::feed);
        on("api/v5/feed/contacts.do", this::feed);
        // ---- 登录（替身）与用户信息 ----
        on("api/v5/user/login.do", this::login);
        on("api/v5/user/secretlyLogin.do", this::login);
        on("api/v5/user/verifyToken.do", this::verifyToken);
        // ---- 微信登录服务 api.weixin.qq.com（替身，经 SignInTls 的 https）----
        on("sns/oauth2/access_token", this::wxAccessToken);
        on("sns/oauth2/refresh_token", this::wxAccessToken);
        on("sns/userinfo", this::wxUserInfo);
        // ---- 新浪微博 api.weibo.com（替身，经 SignInTls 的 https）----
        on("2/friendships/friends/bilateral.json", this::weiboFriends);
        on("api/userpass/bindLogin.do", this::passBindLogin);
        on("api/v5/user/update.do", this::updateUser);
        on("api/score/creditInfo.do", this::creditInfo);
        on("api/score/submitScore.do", this::submitScore);
        on("api/userCenter/feedback.do", this::feedback);
        // ---- 发布与列表 ----
        on("api/v5/publish/publishArticle.do", this::publishArticle);
        on("api/v5/publish/getArticleInfo.do", this::publishedArticleInfo);
        on("api/v5/publish/getArticleContent.do", this::articleContent);
        on("api/v5/search/articleList.do", this::searchArticles);
        on("api/client/plug/getSearchArticleList.do", this::portalSearch);
        on("api/client/plug/getSearchKeyWords.do", this::portalKeywords);
        on("api/v5/mark/delete.do", this::deleteMark);
        on("api/v5/topic/auditArticleContent.do", this::auditArticleContent);
        on("api/v5/search/topicList.do", this::searchTopics);
        on("api/v5/article/relatedInfo.do", this::relatedInfo);
        on("api/v5/article/view.do", this::articlePage);
        on("api/v5/user/articleList.do", this::userArticles);
        on("api/v5/article/hottest.do", this::hottest);
        on("api/v5/user/readTrack.do", this::readTrack);
        on("api/v5/store/update.do", this::updateStore);
        on("api/v5/store/list.do", this::storeList);
        // ---- 黑板报 ----
        on("api/v5/topic/create.do", this::saveTopic);
        on("api/v5/topic/update.do", this::saveTopic);
        on("api/v5/topic/recommendList.do", this::topicList);
        on("api/v5/topic/myTopicList.do", this::topicList);
        on("api/v5/topic/subscribe.do", this::subscribeTopic);
        on("api/v5/topic/submitArticle.do", this::submitToTopic);
        on("api/v5/topic/articleList.do", this::topicArticles);
        on("api/v5/topic/detail.do", this::topicDetail);
        on("api/v5/tag/recommendList.do", this::recommendTags);
        on("api/v5/tag/search.do", this::searchTags);
        on("api/v5/topic/members.do", this::topicMembers);
        on("api/v5/topic/regionList.do", r -> {
            // 地区页：标题与说明取该地区的分组
            JsonObject o = (JsonObject) topicList(r);
            for (Group g : store.groups) {
                if (g.regionId != 0 && g.regionId == r.i("regionId", 0)) {
                    o.addProperty("title", g.groupName);
                    o.addProperty("memo", g.groupName);
                }
            }
            o.addProperty("backPicUrl", "");
            return o;
        });
        on("api/v5/topic/updateMemberPerm.do", this::updateMemberPerm);
        // ---- 私信 ----
        on("api/v5/user/message/send.do", this::sendMessage);
        on("api/userCenter/getMessageListV3.do", this::messageList);
        on("api/v5/user/message/deleteMessage.do", this::deleteMessage);
        // ---- 实名认证 ----
        on("api/userCenter/submitIdentityInfo.do", this::submitIdentity);
        on("api/userCenter/getIdentityInfo.do", this::identityInfo);
        on("api/userCenter/submitAuth.do", this::submitIdentity);
        on("api/userCenter/redirectIdentity.do", this::autoAuthPage);
        on("api/publish/uploadUserPic.do", this::uploadUserPic);
        on("api/publish/uploadPic.do", this::uploadRawPic);
        // ---- 评论 ----
        on("api/comment/add.do", r -> addComment(r, false));
        on("api/comment/reply.do", r -> addComment(r, true));
        on("api/comment/list.do", this::commentList);
        // ---- 关注 ----
        on("api/v5/user/follow.do", r -> follow(r, true));
        on("api/v5/user/notFollow.do", r -> follow(r, false));
        on("api/userCenter/getUserList.do", this::userList);
        on("api/v5/user/addFollowList.do", this::addFollowList);
        on("api/v3/publish/getRecommendAuthors.do", this::recommendAuthors);
        on("api/v5/user/specialFollowList.do", this::specialFollowList);
        // ---- 收益与提现 ----
        on("api/challenge/taskList.do", this::taskList);
        on("api/payment/incomeaccount.do", this::incomeAccount);
        on("api/payment/listdayincome.do", this::dailyIncome);
        on("api/payment/listincomedetail.do", this::incomeDetail);
        on("api/flowGate/getToken.do", this::flowGateToken);
        on("api/analysis/log.do", this::analyticsLog);
        on("api/v1/client/event.do", this::analyticsLog);
        on("api/v1/client/reportUserAction.do", this::reportUserActions);
        on("api/payment/allowWithdraw.do", this::withdrawMethods);
        on("api/payment/withdrawV4.do", this::withdraw);
        on("api/payment/listwdorderV1.do", this::withdrawRecords);
        on("api/payment/saveWdAccount.do", this::saveWdAccount);
        on("api/payment/wdAccountList.do", this::wdAccountList);
        on("api/v1/gift/giftRuleList.do", this::giftRules);
        on("api/v1/action/exchange.do", this::exchangeCredit);
        on("api/v1/task/list.do", this::oldTaskList);
        for (Object[] t : OLD_TASKS) {
            on("task/" + t[0] + ".html", r -> oldTaskPage(t));
        }
        on("api/v1/action/doScore.do", this::doScore);
        // ---- 摘与专栏 ----
        on("api/v5/mark/add.do", this::addMark);
        on("api/v5/mark/get.do", this::getMark);
        on("api/v5/mark/list.do", this::articleMarks);
        on("api/v5/mark/move.do", this::moveMark);
        on("api/v5/marklist/marks.do", this::markListMarks);
        on("api/v5/marklist/update.do", this::updateMarkList);
        on("api/v5/marklist/subscribe.do", r -> subscribeMarkList(r, true));
        on("api/v5/marklist/unsubscribe.do", r -> subscribeMarkList(r, false));
        on("api/v5/marklist/delete.do", this::deleteMarkList);
        on("api/v5/marklist/pushSwitch.do", this::markListPush);
        on("api/v5/marklist/setSticky.do", this::setSticky);
        // ---- 链接、预览、视频、推荐人、举报与报错、评论的赞踩 ----
        on("api/v5/article/fetch.do", this::urlInfo);
        on("api/v5/article/preview.do", this::preview);
        on("api/v5/article/fetchArticleVideo.do", this::articleVideo);
        on("api/v3/publish/getArticleRecommenders.do", this::articleRecommenders);
        on("api/userCenter/complain.do", r -> report(r, false));
        on("api/bottle/createBottle.do", this::createBottle);
        on("api/bottle/myBottleList.do", this::myBottles);
        on("api/bottle/getBottleInfo.do", this::bottleInfo);
        on("api/bottle/getBottleRelayList.do", this::bottleRelays);
        on("api/bottle/dropRelayBottle.do", this::dropBottle);
        on("api/bottle/pickUpBottle.do", this::pickUpBottle);
        // ---- 投诉平台（旧版）：提交投诉、投诉列表 ----
        on("Api/sendComplanint", this::sendComplaint);
        on("Api/complanints", this::complaints);
        on("Api/complanintContent", this::complaintContent);
        on("Api/complanintComments", this::complaintPosts);
        on("Api/repost", this::complaintRepost);
        on("Api/digg", this::complaintDigg);
        on("api/bottle/replyRelayBottle.do", r -> relayBottle(r, "relayId"));
        on("api/bottle/replyPickupBottle.do", r -> relayBottle(r, "bottleId"));
        on("api/v5/publish/reportError.do", r -> report(r, true));
        on("api/comment/vote.do", this::voteComment);
        // ---- 旧版客户端的评论：按文章地址（contentUrl）发表、回复与分页读回 ----
        on("api/client/v2/addReview.do", r -> addReview(r, false));
        on("api/client/v2/replyReview.do", r -> addReview(r, true));
        on("review/getReviewList.do", this::reviewList);
        on("review/getReplyList.do", this::replyList);
        on("review/voteReview.do", this::voteReview);
        on("api/client/v2/getUserComment.do", this::userReviews);
        on("review/getSummaryHotDegree.do", this::reviewCount);
        // ---- 专题（按分组）与黑板报审核 ----
        on("api/v5/special/pastList.do", this::pastSpecials);
        on("api/v5/special/articleList.do", this::specialArticles);
        on("api/v5/topic/audit.do", this::auditTopicArticle);
        // ---- 关系、推荐关注、排行 ----
        on("api/v5/user/relation/update.do", this::updateRelation);
        on("api/userCenter/getConcernRemark.do", this::concernRemarks);
        on("api/v5/user/relation/pushSwitch.do", this::relationPush);
        on("api/v5/user/specialFollow.do", this::specialFollow);
        on("api/v5/user/recommendFollowList.do", this::recommendFollowList);
        on("api/v5/user/followBatch.do", this::followBatch);
        on("api/v5/user/famousArticles.do", this::famousArticles);
        on("api/v5/user/ranking.do", this::ranking);
        // ---- 手机号与验证码（替身） ----
        on("api/v5/user/getValidateCode.do", this::sendCode);
        on("api/v5/user/verifyCode.do", this::sendCode);
        on("api/v5/user/setPhone.do", this::setPhone);
        // ---- 收益、红包、提现账号、私信、通讯录 ----
        on("api/payment/listincomepv.do", this::incomePv);
        on("api/challenge/receiveTaskMoney.do", this::receiveRedPacket);
        on("api/payment/bankCardInfo.do", this::bankCardInfo);
        on("api/v5/user/setDefault.do", r -> defaultWdAccount(r, true));
        on("api/v5/user/cleanDefault.do", r -> defaultWdAccount(r, false));
        on("api/v5/user/message/deleteDialogue.do", this::deleteDialogue);
        on("api/userCenter/updateMsg.do", this::readMessages);
        on("api/userCenter/contacts/upload.do", this::uploadContacts);
        // ---- 支付：下单只给订单串，余额支付与网关一律未支付 ----
        on("api/payment/goodsList.do", this::goodsList);
        on("api/payment/createPayOrder.do", this::createPayOrder);
        on("api/payment/revenuePay.do", this::unpaid);
        on("gateway.do", this::unpaid);
        // ---- 二维码页 ----
        on("api/activity/qrshare/myqrcode.html", r -> qrPage(r, 0, r.p("openid")));
        on("api/activity/qrshare/blackboardqrcode.html", r -> qrPage(r, 1, r.p("tpid")));
    }

    /**
     * 二维码页：扫码页认得的地址（t=0 用户、t=1 黑板报，i 是 openid 或 tpid）用 ZXing 画成二维码，
     * 页面画好后调 jsInterface.dismissLoadingView 关掉加载视图
     */
    private Object qrPage(Req r, int t, String id) {
        try {
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode("http://" + r.host
                    + "/" + r.path + "?t=" + t + "&i=" + id, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return "<html><head><meta charset=\"utf-8\"></head><body><img src=\"data:image/png;base64,"
                    + java.util.Base64.getEncoder().encodeToString(png.toByteArray())
                    + "\"/><script>window.jsInterface.dismissLoadingView();</script></body></html>";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void on(String path, Function<Req, Object> route) {
        routes.put(path, route);
    }

    Object answer(Req r) {
        Function<Req, Object> route = routes.get(r.path);
        if (route != null) {
            Object a = route.apply(r);
            return a instanceof J ? ((J) a).o : a;
        }
        // 天翼账号、通行证与第三方登录：让代码跑通的替身
        if (r.host.equals("open.e.189.cn") || r.host.equals("login.example")) {
            return signIn(r);
        }
        // 旧版客户端的文章页地址：a/、client/、share/ 下的 <文章 id>.html
        Matcher page = Pattern.compile("(?:a|client|share)/(\\w+)\\.html").matcher(r.path);
        if (page.matches()) {
            r.params.put("articleId", page.group(1));
            return articlePage(r);
        }
        return null;
    }

    // ======================= 启动 =======================

    private Object initTags(Req r) {
        User u = me(r);
        if (u == null) {
            return fail(1, "缺少设备号");
        }
        if ("2".equals(r.p("questVer"))) { // 兴趣页的回答：所选分组 id，逗号分隔
            for (String id : r.p("answers", "").split(",")) {
                if (id.trim().matches("\\d+") && store.group(Integer.parseInt(id.trim())) != null) {
                    u.groups.add(Integer.parseInt(id.trim()));
                }
            }
        }
        for (String kv : r.p("answers", "").split("&")) { // 引导页的回答，如 "sex=female&age=25"
            String[] pair = kv.split("=", 2);
            if (pair.length == 2 && (pair[0].equals("sex") || pair[0].equals("age"))) {
                r.params.put(pair[0], pair[1]);
            }
        }
        if (r.p("sex") != null) {
            u.sex = r.p("sex");
        }
        if (r.p("age") != null) {
            u.age = r.p("age");
        }
        return ok().add("openid", u.openid).o;
    }

    private Object checkStatus(Req r) {
        User u = me(r);
        J j = ok().add("lazyLoad", 0).add("unreadChatCount", 0).add("unreadAdviceCount", 0)
                .add("unreadMsgCount", 0).add("unreadCount", 0).add("hasActivity", 0)
                .add("scoreTaskSwitch", 1).add("scoreCenterSwitch", 1).add("dailySignInSwitch", 1)
                .add("preLoadSwitch", -1).add("flowGateSwitch", 0).add("webpSwitch", -1);
        JsonArray groups = new JsonArray();
        for (Group g : myGroups(u)) {
            groups.add(g.groupId);
        }
        j.add("groups", groups);
        if (r.p("reqTypes", "").contains("newVersion")) {
            j.add("newVersion", version(r, false));
        }
        return j.o;
    }

    private Object checkDevelopVersion(Req r) {
        return version(r, true);
    }

    /** 升级检查：回答请求里的版本，没有可下载的新版本 */
    private JsonObject version(Req r, boolean intFlag) {
        J v = new J().add("versionName", r.p("clientVersion", r.p("versionName", "")))
                .add("versionCode", r.i("versionCode", 0))
                .add("downUrl", "").add("updateType", 0).add("updateDecription", "");
        if (intFlag) {
            v.add("hasUpdate", 0);
        } else {
            v.o.addProperty("hasUpdate", false);
        }
        return v.o;
    }

    /** 启动画面：编辑放上的每张图片的地址（旧版客户端接口，errCode 0 为成功） */
    private Object splashImages(Req r) {
        JsonArray list = new JsonArray();
        for (String name : store.splashs.keySet()) {
            list.add(new J().add("imgUrl", "http://" + r.host + "/splash/" + name).o);
        }
        return new J().add("errCode", 0).add("list", list).o;
    }

    /** 广告位：没有广告（不成功的回答，字段为空） */
    private Object noAd(Req r) {
        return fail(1, "暂无广告").add("id", 0).add("thumbPicUrl", "").add("linkUrl", "").add("content", "")
                .add("isRed", 0).add("popupNum", -1).o;
    }

    /** 推送服务的订阅：一台设备订阅一个发布号得到一个推送 openId，重复订阅得到同一个 */
    private Object pushSubscribe(Req r) {
        if (r.p("deviceId") == null || r.p("pubId") == null) {
            return new J().add("errorCode", 1).add("errorMsg", "缺少设备号或发布号").o;
        }
        String key = r.p("pubId") + ":" + r.p("deviceId");
        String openId = store.pushSubscriptions.get(key);
        if (openId == null) {
            openId = "p" + store.nextId();
            store.pushSubscriptions.put(key, openId);
        }
        return new J().add("errorCode", 0).add("errorMsg", "").add("openId", openId).o;
    }

    /** 客户端套件：让 token 过期；已过期的 token 再来时答 2 */
    private Object expireToken(Req r) {
        if (r.p("token") == null) {
            return new J().add("result", 1).add("msg", "缺少 token").o;
        }
        if (!store.expiredTokens.add(r.p("token"))) {
            return new J().add("result", 2).add("msg", "token 已过期").o;
        }
        return new J().add("result", 0).add("msg", "成功").o;
    }

    private Object submitPushOpenid(Req r) {
        User u = me(r);
        if (u == null || r.p("openId") == null) {
            return fail(1, "参数错误");
        }
        u.pushOpenId = r.p("openId");
        return ok().o;
    }

    // ======================= 频道与文章 =======================

    private List<Group> myGroups(User u) {
        List<Group> mine = new ArrayList<>();
        for (Group g : store.groups) {
            if (u == null || u.groups.isEmpty() || u.groups.contains(g.groupId)) {
                mine.add(g);
            }
        }
        return mine;
    }

    private Object channelList(Req r) {
        User u = me(r);
        List<Group> mine = myGroups(u);
        JsonArray list = new JsonArray();
        for (Group g : store.groups) {
            JsonObject o = group(g, u);
            o.addProperty("myChannel", mine.contains(g) ? 1 : 0);
            list.add(o);
        }
        return ok().add("groups", list).o;
    }

    private JsonObject group(Group g, User u) {
        int count = 0;
        for (Article a : store.articles) {
            if (a.groupId == g.groupId && a.publishStatus == 0) {
                count++;
            }
        }
        int subscribers = 0;
        for (User x : store.users.values()) {
            if (x.groups.contains(g.groupId)) {
                subscribers++;
            }
        }
        return new J().add("groupId", g.groupId).add("groupCode", g.groupCode).add("groupName", g.groupName)
                .add("logoUrl", "").add("smallLogoUrl", "").add("whiteLogoUrl", "").add("memo", "")
                .add("articleNumber", count).add("concernNum", subscribers)
                .add("isSubscribe", u != null && u.groups.contains(g.groupId) ? 1 : 0).o;
    }

    private Object groupList(Req r) {
        User u = me(r);
        int pageSize = r.i("pageSize", 20);
        int pageNum = r.i("pageNum", r.i("pageNo", 1));
        JsonArray list = new JsonArray();
        for (Group g : page(store.groups, pageNum, pageSize)) {
            list.add(group(g, u));
        }
        return ok().add("pageNum", pageNum).add("pageSize", pageSize)
                .add("pageCount", (store.groups.size() + pageSize - 1) / Math.max(1, pageSize)).add("list", list).o;
    }

    private Object followGroups(Req r) {
        User u = me(r);
        if (u == null) {
            return fail(1, "缺少用户");
        }
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(r.p("groupIds", ""));
        while (m.find()) {
            int id = Integer.parseInt(m.group());
            if (store.group(id) == null) {
                return fail(2, "没有这个分组：" + id);
            }
            ids.add(id);
        }
        if (ids.isEmpty()) {
            return fail(3, "请至少选择一个分组");
        }
        u.groups.clear();
        u.groups.addAll(ids);
        return ok().o;
    }

    /** type 1 订阅，其他值取消订阅 */
    private Object subscribeGroup(Req r) {
        User u = me(r);
        Group g = store.group(r.i("groupId", -1));
        if (u == null || g == null) {
            return fail(1, "没有这个分组");
        }
        if (r.i("type", 1) == 1) {
            u.groups.add(g.groupId);
        } else {
            u.groups.remove(g.groupId);
        }
        return ok().o;
    }

    private Object groupArticles(Req r) {
        User u = me(r);
        Group g = store.group(r.i("groupId", -1));
        if (g == null) {
            return fail(1, "没有这个分组");
        }
        long lt = Long.parseLong(r.p("ltPublishTime", String.valueOf(Long.MAX_VALUE)));
        lt = lt <= 0 ? Long.MAX_VALUE : lt; // 第一页送 0：不设上限
        long gt = Long.parseLong(r.p("gtPublishTime", "0"));
        List<Article> found = new ArrayList<>();
        for (Article a : published()) {
            if (a.groupId == g.groupId && a.publishTime < lt && a.publishTime > gt) {
                found.add(a);
            }
        }
        if (r.i("isOrderHot", 0) == 1) { // 热门：按阅读数排
            Collections.sort(found, (a, b) -> b.readNum - a.readNum);
        }
        JsonArray list = new JsonArray();
        for (Article a : page(found, r.i("pageNo", 1), 20)) {
            list.add(article(a, u));
        }
        return ok().add("group", group(g, u)).add("total", found.size()).add("updateNum", list.size())
                .add("list", list).o;
    }

    /** 已发布的文章，新的在前 */
    private List<Article> published() {
        List<Article> list = new ArrayList<>();
        for (Article a : store.articles) {
            if (a.publishStatus == 0) {
                list.add(a);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.publishTime, a.publishTime));
        return list;
    }

    private JsonObject article(Article a, User viewer) {
        Group g = store.group(a.groupId);
        User author = store.user(a.authorOpenid);
        return new J().add("id", a.id).add("groupId", a.groupId).add("groupName", g == null ? "" : g.groupName)
                .add("articleType", 1).add("title", a.title).add("summary", a.summary).add("content", a.content)
                .add("firstPicUrl", "").add("originalUrl", a.originalUrl).add("isOriginal", a.isOriginal)
                .add("publishTime", a.publishTime).add("publishStatus", a.publishStatus)
                .add("contentUrl", "http://news-api.example/api/v5/article/view.do?articleId=" + a.id)
                .add("readNum", a.readNum).add("commentNum", commentsOf(a.id, -1).size())
                .add("user", author == null ? null : userBrief(author, viewer)).o;
    }

    private JsonObject userBrief(User u, User viewer) {
        return new J().add("openid", u.openid).add("nickName", u.nickName).add("iconUrl", u.iconUrl)
                .add("signature", u.signature).add("concernCount", u.follows.size())
                .add("fansCount", store.fansOf(u.openid))
                .add("shareCount", published().stream().filter(a -> u.openid.equals(a.authorOpenid)).count())
                .add("isConcern", viewer != null && viewer.follows.contains(u.openid) ? 1 : 0)
                .add("isSpecConcern", viewer != null && viewer.specialFollows.contains(u.openid) ? 1 : 0)
                .add("remarkName", viewer == null ? null : viewer.remarks.get(u.openid)).o;
    }

    // ---- 旧版客户端（Rows/Total）----

    /** 栏目号答带 c 后缀的（102c；地区号带 r，如首页 1760r）：客户端按后缀在本地缓存里按栏目或地区查，文章行的 columnId 不带后缀 */
    private Object navColumns(Req r) {
        int regionId = r.i("regionId", 0);
        JsonArray rows = new JsonArray();
        List<Group> all = new ArrayList<>(store.groups);
        all.addAll(store.subscribeColumns);
        for (Group g : all) {
            if (g.regionId == regionId) {
                rows.add(new J().add("listIds", g.listIds + "c").add("title", g.groupName).add("thumbImgUrl", "")
                        .add("articleType", "1").o);
            }
        }
        // 旧版客户端另有的栏目（图片、听新闻）；听新闻里 listType 1 的一条是文章，listIds 是文章号
        for (Group g : store.oldClientColumns) {
            if (g.regionId == regionId) {
                rows.add(new J().add("listIds", g.listType == 1 ? g.listIds : g.listIds + "c").add("title", g.groupName)
                        .add("thumbImgUrl", "").add("articleType", "1").add("listType", g.listType).o);
            }
        }
        return new J().add("Total", rows.size()).add("Rows", rows).o;
    }

    /**
     * 填邀请码：邀请码是邀请人 userId 的末 6 位（不足 6 位前面补 0）。inviteStatus：0 没有这个邀请码，
     * -2 这个用户已填过，-1 这台设备已填过，1 记下（这里的用户都是替身启动后注册的，不到 30 天）
     */
    private Object submitInviter(Req r) {
        User u = pressUser(r);
        String code = r.p("inviteCode", "");
        User inviter = null;
        for (User x : store.users.values()) {
            String id = String.format(Locale.ROOT, "%06d", x.userId);
            if (x != u && id.substring(id.length() - 6).equals(code)) {
                inviter = x;
            }
        }
        int status;
        if (u == null || inviter == null) {
            status = 0;
        } else if (u.invitedBy != null) {
            status = -2;
        } else if (store.inviteDevices.contains(r.p("deviceId", ""))) {
            status = -1;
        } else {
            u.invitedBy = inviter.openid;
            store.inviteDevices.add(r.p("deviceId", ""));
            status = 1;
        }
        return new J().add("error", "false").add("inviteStatus", status).o;
    }

    /** 媒体分类（parentId 0）或一个分类下的媒体；媒体的 id 是媒体号 */
    private Object pressList(Req r) {
        int parentId = r.i("parentId", 0);
        JsonArray rows = new JsonArray();
        for (Store.Press x : store.presses) {
            if (x.parentId == parentId) {
                J row = new J().add("id", x.id).add("title", x.title);
                rows.add((parentId == 0 ? row.add("classId", String.valueOf(x.id))
                        : row.add("listIds", x.listIds + "c").add("summary", x.summary).add("thumbImgUrl", "")
                        .add("parentId", x.parentId)).o);
            }
        }
        return new J().add("Total", rows.size()).add("Rows", rows).o;
    }

    /**
     * 邀请好友后上报（邀请码是 userId 的末 6 位）：isAddScore 为 1 时按“邀请好友”任务（invite_accumulate）给邀请人积分，
     * 答得到积分的 userTaskList；否则只答收到
     */
    private Object inviteNewUser(Req r) {
        User u = pressUser(r);
        String id = u == null ? "" : String.valueOf(u.userId);
        if (u == null || !id.substring(Math.max(0, id.length() - 6)).equals(r.p("inviteCode"))) {
            return new J().add("error", "true").add("message", "邀请码不对").o;
        }
        if ("1".equals(r.p("isAddScore")) && u == byAccessToken(r)) {
            r.params.put("code", "invite_accumulate");
            return doScore(r);
        }
        return new J().add("error", "false").add("userTaskList", new JsonArray()).o;
    }

    private User pressUser(Req r) {
        try {
            return store.userById(Long.parseLong(r.p("userId", "0")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 用户订阅的媒体，按订阅先后分页；这里的 id 是订阅号，媒体号在 pressId */
    private Object userPressList(Req r) {
        User u = pressUser(r);
        List<Store.PressSubscription> mine = new ArrayList<>();
        for (Store.PressSubscription ps : store.pressSubscriptions) {
            if (u != null && ps.userId == u.userId) {
                mine.add(ps);
            }
        }
        JsonArray rows = new JsonArray();
        int pageNo = r.i("pageNo", 1);
        for (Store.PressSubscription ps : page(mine, pageNo, r.i("pageSize", 20))) {
            Store.Press x = store.press(ps.pressId);
            rows.add(new J().add("id", ps.subscribeId).add("pressId", ps.pressId).add("listIds", x.listIds + "c")
                    .add("title", x.title).add("summary", x.summary).add("thumbImgUrl", "").add("userId", u.userId)
                    .add("deviceId", ps.deviceId).o);
        }
        return new J().add("Total", mine.size()).add("currentPage", pageNo).add("Rows", rows).o;
    }

    /** 把设备上新订阅的媒体（逗号分隔的媒体号）记到用户名下，答每个媒体的订阅号；已订阅的答原来的号 */
    private Object syncUserPress(Req r) {
        User u = pressUser(r);
        if (u == null) {
            return new J().add("status", 0).add("msg", "用户不存在").o;
        }
        JsonArray rows = new JsonArray();
        for (String id : r.p("pressIds", "").split(",")) {
            Store.Press x;
            try {
                x = store.press(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (x == null || x.parentId == 0) {
                continue;
            }
            Store.PressSubscription found = null;
            for (Store.PressSubscription ps : store.pressSubscriptions) {
                if (ps.userId == u.userId && ps.pressId == x.id) {
                    found = ps;
                }
            }
            if (found == null) {
                found = new Store.PressSubscription();
                found.subscribeId = (int) store.nextId();
                found.userId = u.userId;
                found.pressId = x.id;
                found.deviceId = r.p("deviceId", "");
                store.pressSubscriptions.add(found);
            }
            rows.add(new J().add("subscribeId", found.subscribeId).add("pressId", x.id).o);
        }
        return new J().add("status", 1).add("rows", rows).o;
    }

    /** 取消用户的订阅（逗号分隔的订阅号）；别人的订阅号不动 */
    private Object deleteUserPress(Req r) {
        User u = pressUser(r);
        if (u == null) {
            return new J().add("status", 0).add("msg", "用户不存在").o;
        }
        Set<String> ids = new HashSet<>(java.util.Arrays.asList(r.p("subscribeIds", "").split(",")));
        store.pressSubscriptions.removeIf(ps -> ps.userId == u.userId && ids.contains(String.valueOf(ps.subscribeId)));
        return new J().add("status", 1).o;
    }

    /**
     * 本地新闻：送来经纬度时取最近的本地栏目（地区 1507），否则按城市名（去掉“市”后相同）；都没有时答空表
     */
    private Object localNews(Req r) {
        Group best = null;
        double bestDistance = Double.MAX_VALUE;
        String city = java.net.URLDecoder.decode(r.p("city", "")).replace("市", "");
        for (Group g : store.oldClientColumns) {
            if (g.regionId != 1507) {
                continue;
            }
            double distance;
            try {
                double lat = Double.parseDouble(r.p("latitude", ""));
                double lon = Double.parseDouble(r.p("longitude", ""));
                distance = Math.hypot(lat - g.latitude, lon - g.longitude);
            } catch (NumberFormatException e) {
                distance = g.city.replace("市", "").equals(city) ? 0 : Double.MAX_VALUE;
            }
            if (distance < bestDistance) {
                best = g;
                bestDistance = distance;
            }
        }
        if (best == null) {
            return new J().add("Total", 0).add("Rows", new JsonArray()).o;
        }
        r.params.put("listIds", best.listIds);
        return columnArticles(r);
    }

    private Object columnArticles(Req r) {
        Group g = store.groupByListIds(r.p("listIds", ""));
        long top = Long.MAX_VALUE;
        if (r.p("topTime") != null) {
            try {
                top = time().parse(r.p("topTime").replace("%20", " ")).getTime();
            } catch (ParseException ignored) {
                // 无法识别的时间：从最新的开始
            }
        }
        // 旧版客户端固定的“首页”栏目（1760r）：各个分组最新发布的文章，行的 regionId 是 1760（客户端离线时按它从本地缓存读首页）
        boolean home = "1760r".equals(r.p("listIds"));
        JsonArray rows = new JsonArray();
        for (Article a : g == store.exposure ? store.exposureArticles
                : store.oldClientColumns.contains(g) ? store.oldClientArticles : published()) {
            if (home) {
                g = store.group(a.groupId);
            }
            if (g != null && a.groupId == g.groupId && a.publishTime < top && rows.size() < r.i("pageSize", 20)) {
                rows.add(new J().add("articleId", a.id).add("articleUrl", "http://news-api.example/a/" + a.id + ".html")
                        .add("title", a.title).add("summary", a.summary).add("publishTime", time().format(a.publishTime))
                        .add("topTime", time().format(a.publishTime)).add("isHot", "0").add("isRecommend", "0").add("isSpecial", "0").add("articleType", "1")
                        .add("reviewNum", String.valueOf(commentsOf(a.id, -1).size())).add("columnId", g.listIds)
                        .add("columnName", g.groupName).add("regionId", home ? "1760" : String.valueOf(g.regionId))
                        .add("sourceName", g.groupName).add("sourceId", String.valueOf(g.groupId)).add("weight", "0")
                        .add("thumbImgUrl", "").add("showBigPic", "0").o);
            }
        }
        return new J().add("Total", rows.size()).add("Rows", rows).o;
    }

    /**
     * 推送历史：已发布的文章按发布的那一分钟成批（version 为 yyyyMMddHHmm00，与本地记录的 yyyyMMddHHmmss 同宽），只列 version 之后的批次；
     * days 为负数或正数时都只列最近那么多天的。批次旧的在前，批内新的在前。
     */
    private Object historyPushList(Req r) {
        String after = r.p("version", "");
        int days = Math.abs(r.i("days", 0));
        long since = days == 0 ? 0 : System.currentTimeMillis() - days * 24L * 3600 * 1000;
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm'00'", Locale.CHINA);
        Map<String, JsonArray> batches = new java.util.TreeMap<>();
        for (Article a : published()) {
            String version = minute.format(a.publishTime);
            if (a.publishTime >= since && version.compareTo(after) > 0) {
                batches.computeIfAbsent(version, v -> new JsonArray()).add(new J().add("articleId", a.id)
                        .add("articleUrl", "http://news-api.example/api/v5/article/view.do?articleId=" + a.id)
                        .add("thumbImgUrl", "").add("title", a.title).add("version", version).o);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonArray batch : batches.values()) {
            rows.add(batch);
        }
        return new J().add("total", rows.size()).add("rows", rows).o;
    }

    /** 旧版收藏的用户：userId（通行证的用户号） */
    private User favUser(Req r) {
        return r.p("userId", "").matches("\\d{1,18}") ? store.userById(Long.parseLong(r.p("userId"))) : null;
    }

    /** 收藏一篇文章：已收藏的给原来的收藏号 */
    private Object addFav(Req r) {
        User u = favUser(r);
        Article a = store.article(r.p("articleId", ""));
        if (u == null || a == null) {
            return new J().add("status", -1).add("favId", 0).o;
        }
        if (!u.favs.containsKey(a.id)) {
            u.favs.put(a.id, store.nextId());
        }
        return new J().add("status", 0).add("favId", u.favs.get(a.id)).o;
    }

    /** 取消收藏：按收藏号 */
    private Object deleteFav(Req r) {
        User u = favUser(r);
        boolean removed = u != null && u.favs.values().removeIf(f -> String.valueOf(f).equals(r.p("favId")));
        return new J().add("status", removed ? 0 : -1).o;
    }

    /** 收藏列表：新收藏的在前，字段同 CollectEntity */
    private Object favList(Req r) {
        User u = favUser(r);
        JsonArray rows = new JsonArray();
        List<String> ids = u == null ? new ArrayList<>() : new ArrayList<>(u.favs.keySet());
        Collections.reverse(ids);
        for (String id : ids) {
            Article a = store.article(id);
            Group g = a == null ? null : store.group(a.groupId);
            if (a != null) {
                rows.add(new J().add("favId", u.favs.get(id)).add("articleId", a.id).add("articleUrl", "http://news-api.example/a/" + a.id + ".html")
                        .add("title", a.title).add("thumbImgUrl", "").add("reviewNum", String.valueOf(commentsOf(a.id, -1).size()))
                        .add("sourceName", g == null ? "" : g.groupName).add("articleType", "1").add("userId", u.userId).o);
            }
        }
        return new J().add("status", 0).add("Rows", rows).o;
    }

    /** 上传本机的收藏（articleIds，逗号分隔）：服务端没有的记下，回各篇的收藏号 */
    private Object syncFavs(Req r) {
        User u = favUser(r);
        JsonArray rows = new JsonArray();
        for (String id : r.p("articleIds", "").split(",")) {
            if (u != null && store.article(id.trim()) != null) {
                u.favs.putIfAbsent(id.trim(), store.nextId());
                rows.add(new J().add("articleId", id.trim()).add("favId", u.favs.get(id.trim())).o);
            }
        }
        return new J().add("status", u == null ? -1 : 0).add("rows", rows).o;
    }

    /** 旧版文章页的分享内容：分享页地址、正文第一张图与摘要 */
    private Object shareContent(Req r) {
        Article a = store.article(r.p("articleId", ""));
        if (a == null) {
            return fail(1, "文章不存在");
        }
        Matcher img = Pattern.compile("<img[^>]*?src=\"([^\"]*)\"").matcher(a.content == null ? "" : a.content);
        return new J().add("shareArticleUrl", "http://news-api.example/share/" + a.id + ".html")
                .add("shareImgUrl", img.find() ? img.group(1) : "").add("summary", a.summary == null ? "" : a.summary).o;
    }

    /** 旧版图集：文章正文里的图片（img 的 src 与 alt），按出现的顺序 */
    private Object articlePictures(Req r) {
        Article a = store.article(r.p("articleId", ""));
        if (a == null) {
            return fail(1, "文章不存在");
        }
        JsonArray pictures = new JsonArray();
        Matcher img = Pattern.compile("<img[^>]*?src=\"([^\"]*)\"(?:[^>]*?alt=\"([^\"]*)\")?").matcher(a.content == null ? "" : a.content);
        while (img.find()) {
            pictures.add(new J().add("id", a.id + "_" + (pictures.size() + 1)).add("pictureUrl", img.group(1))
                    .add("pictureTitle", a.title).add("pictureMemo", img.group(2) == null ? "" : img.group(2))
                    .add("createTime", time().format(a.publishTime)).o);
        }
        return new J().add("title", a.title).add("pictureList", pictures).o;
    }

    /** 推送新闻（旧版客户端定时取）：已发布的文章，新的在前；version 是发布的那一分钟（与推送历史同宽） */
    private Object pushList(Req r) {
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm'00'", Locale.CHINA);
        JsonArray rows = new JsonArray();
        for (Article a : published()) {
            rows.add(new J().add("articleId", a.id)
                    .add("articleUrl", "http://news-api.example/api/v5/article/view.do?articleId=" + a.id)
                    .add("thumbImgUrl", "").add("title", a.title).add("version", minute.format(a.publishTime))
                    .add("summary", a.summary == null ? "" : a.summary).o);
        }
        return new J().add("total", rows.size()).add("rows", rows).o;
    }

    /** 旧版客户端配置：itemName 为 QQqun 时是 QQ 群列表，gratitude 时是致谢名单（提过意见的用户），否则是任务时间 */
    private Object clientConfig(Req r) {
        String item = r.p("itemName", "");
        if (item.equals("QQqun")) {
            JsonArray list = new JsonArray();
            String defaultKey = "";
            for (String[] q : store.qqGroups) {
                list.add(new J().add("number", q[0]).add("key", q[1]).add("name", q[2]).add("status", Integer.parseInt(q[3])).o);
                defaultKey = q[3].equals("2") ? q[1] : defaultKey;
            }
            return new J().add("defaultKey", defaultKey).add("list", list).o;
        }
        if (item.equals("gratitude")) {
            JsonArray list = new JsonArray();
            for (String name : store.thanked) {
                list.add(new J().add("name", name).o);
            }
            return new J().add("list", list).o;
        }
        return new J().add("taskTime", String.valueOf(store.startTime)).add("weixinApk", "").o;
    }

    /** 信息流：关注的人发布的文章，新的在前；boundId 为上一页最后一张卡片，只列比它早的 */
    private Object feed(Req r) {
        User u = me(r);
        if (u == null) {
            return fail(2, "请先登录");
        }
        Article bound = r.p("boundId") == null ? null : store.article(r.p("boundId"));
        List<Article> found = new ArrayList<>();
        for (Article a : published()) {
            if (u.follows.contains(a.authorOpenid) && (bound == null || a.publishTime < bound.publishTime)) {
                found.add(a);
            }
        }
        JsonArray cards = new JsonArray();
        for (Article a : page(found, 1, 20)) {
            User author = store.user(a.authorOpenid);
            JsonObject creator = userBrief(author, u);
            JsonObject entity = article(a, u);
            entity.addProperty("publishTime", String.valueOf(a.publishTime));
            entity.add("user", creator);
            cards.add(new J().add("cardId", a.id).add("cardTitle", author.nickName).add("cardType", "mark")
                    .add("cardStyle", "mark").add("timestamp", String.valueOf(a.publishTime))
                    .add("list", new JsonArray()).add("obj", new J().add("markId", a.id).add("objId", a.id)
                            .add("style", "article").add("creator", creator).add("createTime", a.publishTime)
                            .add("lastUpdateTime", a.publishTime).add("readNum", a.readNum)
                            .add("commentNum", commentsOf(a.id, -1).size()).add("entity", entity).o).o);
        }
        return ok().add("totalCount", found.size()).add("notFollowCount", store.users.size() - 1 - u.follows.size())
                .add("list", cards).o;
    }

    private Object oldUserInfo(Req r) {
        User u = store.userById(Long.parseLong(r.p("userId", "0")));
        if (u == null) {
            return new J().add("status", 0).o;
        }
        return new J().add("status", 1).add("userInfo", new J().add("userId", u.userId).add("coin", u.kcoin)
                .add("validCredit", u.totalCredit).add("creditRank", rank(u)).add("needCredit", needCredit(u))
                .add("rankTitle", "Lv" + rank(u)).add("msgTotalNum", 0)
                .add("progress", (u.totalCredit % 100) / 100f).o).o;
    }

    private static int rank(User u) {
        return u.totalCredit / 100 + 1;
    }

    private static int needCredit(User u) {
        return 100 - u.totalCredit % 100;
    }

    // ======================= 登录与用户 =======================

    /** 应用自己的登录：按手机号、第三方 openid 或设备找到（或建立）用户，记下送来的昵称头像 */
    private Object login(Req r) {
        User u = store.userBy(r.p("deviceId"), r.p("phone"), r.p("outerOpenid"));
        if (u == null) {
            u = store.newUser(r.p("deviceId"));
        }
        if (r.p("phone") != null) {
            u.phone = r.p("phone");
        }
        if (r.p("outerOpenid") != null) {
            u.outerOpenid = r.p("outerOpenid");
        }
        if (r.p("nickName") != null) {
            u.nickName = r.p("nickName");
        }
        if (r.p("iconUrl") != null) {
            u.iconUrl = r.p("iconUrl");
        }
        return ok().add("user", loginUser(u)).o;
    }

    private JsonObject loginUser(User u) {
        return new J().add("openid", u.openid).add("phone", u.phone).add("kjToken", u.kjToken)
                .add("nickName", u.nickName).add("iconUrl", u.iconUrl).add("kcoin", u.kcoin)
                .add("profit", u.revenue).add("totalCredit", u.totalCredit).add("needCredit", needCredit(u))
                .add("creditRank", rank(u)).add("concernCount", u.follows.size())
                .add("fansCount", store.fansOf(u.openid)).add("signature", u.signature).add("age", u.age)
                .add("sex", u.sex.matches("\\d{1,9}") ? Integer.valueOf(u.sex) : u.sex.equals("male") ? 1 : u.sex.equals("female") ? 2 : 0)
                .add("occupation", u.info.get("occupation")).add("edu", u.info.get("edu")).add("job", u.info.get("job"))
                .add("identityStatus", u.identityStatus).o;
    }

    private Object verifyToken(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null || (r.p("kjToken") != null && !r.p("kjToken").equals(u.kjToken))) {
            return fail(2, "登录已失效，请重新登录");
        }
        return ok().o;
    }

    private Object updateUser(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        if (r.p("nickName") != null) {
            u.nickName = r.p("nickName");
        }
        if (r.p("signature") != null) {
            u.signature = r.p("signature");
        }
        if (r.p("sex") != null) {
            u.sex = r.p("sex");
        }
        if (r.p("age") != null) {
            u.age = r.p("age");
        }
        if (r.p("iconUrl") != null) {
            u.iconUrl = r.p("iconUrl");
        }
        if (r.p("infoType") != null) {
            String type = r.p("infoType");
            if ("sex".equals(type) || "gender".equals(type)) {
                u.sex = r.p("infoValue", "");
            } else if ("age".equals(type)) {
                u.age = r.p("infoValue", "");
            } else if ("iconUrl".equals(type)) {
                u.iconUrl = r.p("infoValue", "");
            } else {
                u.info.put(type, r.p("infoValue", ""));
            }
        }
        return ok().o;
    }

    private Object creditInfo(Req r) {
        User u = me(r);
        if (u == null) {
            return fail(2, "请先登录");
        }
        return ok().add("totalCredit", u.totalCredit).add("creditRank", rank(u)).add("needCredit", needCredit(u)).o;
    }

    /** 意见反馈：记下提交者（致谢名单由此算出）：带 userID 的是那个用户的昵称，否则是带来的 userName（旧反馈界面的用户中心昵称）；应答是 JSON 字符串 success 或 failed */
    private Object feedback(Req r) {
        if (r.p("FContent") == null) {
            return new JsonPrimitive("failed");
        }
        User u = store.user(r.p("userID"));
        String name = u != null ? u.nickName : r.p("userName", "");
        if (!name.isEmpty()) {
            store.thanked.add(name);
        }
        return new JsonPrimitive("success");
    }

    /** 积分：同一动作对同一对象只得一次 5 分 */
    private Object submitScore(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null || r.p("action") == null) {
            return fail(2, "请先登录");
        }
        if (!u.scored.add(r.p("action") + ":" + r.p("objId", ""))) {
            return ok().add("score", 0).o;
        }
        u.totalCredit += 5;
        return ok().add("score", 5).o;
    }

    /** 天翼账号开放平台（result 为 0 成功）与通行证（ret 为 0 成功）：只让代码跑通，按请求给出一个账号 */
    private Object signIn(Req r) {
        long n = store.nextId();
        String name = r.p("userName", r.p("name", r.p("mobile", "user" + n)));
        J j = new J().add("result", 0).add("ret", 0).add("msg", "成功").add("accessToken", "at" + n)
                .add("atExpiresIn", 2592000).add("expiresIn", "2592000").add("userId", String.valueOf(n))
                .add("userName", name).add("name", name).add("nickname", r.p("nickname", name))
                .add("mobile", r.p("mobile", "")).add("openId", "ct" + n);
        if (r.path.endsWith("weChatCodeVerify.do")) { // 微信授权码换得的微信凭证：令牌和由它算出的 openid
            j.add("weChatToken", "wxat" + n).add("weChatOpenId", wxOpenid("wxat" + n));
        }
        return j.o;
    }

    /** 微信用户的 openid 由其令牌算出，同一令牌总是同一个微信用户 */
    private static String wxOpenid(String token) {
        return "o" + Integer.toHexString(token.hashCode());
    }

    /** 微信换令牌：授权码（或刷新令牌里的授权码）得到令牌、刷新令牌和令牌的 openid */
    private Object wxAccessToken(Req r) {
        // Only grant_type and code (or the refresh token) are read here, and any non-null code is
        // accepted; appid and secret, which the public WeChat OAuth token endpoint requires, are
        // ignored. The openid is derived from the code, so the same person authorizing twice gets
        // two different openids, whereas WeChat gives one user a single openid per app.
        String code = "refresh_token".equals(r.p("grant_type")) && r.p("refresh_token", "").startsWith("wxrt")
                ? r.p("refresh_token").substring(4) : "authorization_code".equals(r.p("grant_type")) ? r.p("code") : null;
        if (code == null) {
            return new J().add("errcode", 40029).add("errmsg", "invalid code").o;
        }
        return new J().add("access_token", "wxat" + code).add("expires_in", 7200).add("refresh_token", "wxrt" + code)
                .add("openid", wxOpenid("wxat" + code)).add("scope", "snsapi_userinfo").o;
    }

    /** 微信用户信息：令牌须是换来的，openid 须是该令牌的 */
    private Object wxUserInfo(Req r) {
        String token = r.p("access_token", "");
        // Any token with the wxat prefix counts as valid here and never expires, unlike WeChat,
        // where an access token stops working after its expires_in (7200 seconds) and must be
        // refreshed.
        if (!token.startsWith("wxat")) {
            return new J().add("errcode", 40001).add("errmsg", "invalid credential, access_token is invalid").o;
        }
        String openid = wxOpenid(token);
        if (!openid.equals(r.p("openid"))) {
            return new J().add("errcode", 40003).add("errmsg", "invalid openid").o;
        }
        return new J().add("openid", openid).add("nickname", "wx" + openid.substring(1)).add("sex", 0)
                .add("province", "").add("city", "").add("country", "")
                .add("headimgurl", "http://images.example/wx/" + openid + ".png").add("privilege", new JsonArray())
                .add("unionid", "u" + openid.substring(1)).o;
    }

    /**
     * 新浪微博互粉好友：令牌须是微博替身（stubs/java 的 SsoHandler）发出的，好友是它登录过的其他微博用户。
     * 它发出的令牌放在全 JVM 共用的系统属性 weibo.issued 里（令牌 -> uid）。昵称和头像的算法同它的 users/show。
     */
    @SuppressWarnings("unchecked")
    private Object weiboFriends(Req r) {
        Map<String, String> issued = (Map<String, String>) System.getProperties().getOrDefault("weibo.issued", Map.of());
        // The caller is found from the access token alone; the uid, count and page parameters of
        // Weibo's bilateral friends API are ignored. Every other issued user is returned in one
        // response, with no paging.
        String me = issued.get(r.p("access_token", ""));
        if (me == null) {
            return new J().add("error", "invalid_access_token").add("error_code", 21332)
                    .add("request", "/2/friendships/friends/bilateral.json").o;
        }
        JsonArray users = new JsonArray();
        for (String uid : new java.util.TreeSet<>(issued.values())) {
            if (!uid.equals(me)) {
                String name = "微博用户" + uid.substring(uid.length() - 6);
                users.add(new J().add("id", Long.parseLong(uid)).add("idstr", uid).add("screen_name", name).add("name", name)
                        .add("profile_image_url", "http://images.example/weibo/" + uid + "/50").o);
            }
        }
        return new J().add("users", users).add("total_number", users.size()).o;
    }

    /**
     * 通行证的第三方帐号登录（替身）：第三方帐号第一次来时绑定到一个新的通行证帐号，再来时登录同一帐号；
     * 应答通行证的 accessToken、expiresIn（第三方授权的有效期）、name 与 nickname。没有第三方授权时 ret 为 -1。
     */
    private Object passBindLogin(Req r) {
        String type = r.p("outerAppType");
        String token = r.p("outerAccessToken");
        if (type == null || token == null) {
            return fail(-1, "缺少第三方帐号的授权");
        }
        String[] account = passBindings.computeIfAbsent(type + ":" + r.p("openid", token), k -> {
            long n = store.nextId();
            return new String[] {"up" + n, type + "_" + n};
        });
        return ok().add("accessToken", "at" + store.nextId()).add("expiresIn", r.p("outerAccessTokenExpiresIn", "2592000"))
                .add("name", account[0]).add("nickname", account[1]).o;
    }

    // ======================= 发布 =======================

    /** publishStatus 0（或不带）为发布，其他为存草稿；带 articleId 时修改该文章 */
    private Object publishArticle(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        String title = r.p("title");
        if (title == null || title.trim().isEmpty()) {
            return fail(3, "标题不能为空");
        }
        Article a = r.p("articleId") == null ? null : store.article(r.p("articleId"));
        if (a != null && !a.authorOpenid.equals(u.openid)) {
            return fail(4, "不能修改别人的文章");
        }
        if (a == null) {
            a = new Article();
            a.id = String.valueOf(store.nextId());
            a.authorOpenid = u.openid;
            store.articles.add(a);
        }
        a.title = title.trim();
        a.content = r.p("content", r.p("originalUrl", ""));
        a.summary = a.content.replaceAll("<[^>]*>", "");
        if (a.summary.length() > 60) {
            a.summary = a.summary.substring(0, 60);
        }
        a.originalUrl = r.p("originalUrl", "");
        a.isOriginal = r.i("isOriginal", 0);
        a.groupId = r.i("groupId", a.groupId);
        a.publishStatus = r.p("publishStatus") == null ? 0 : r.i("publishStatus", 0);
        a.publishTime = System.currentTimeMillis();
        reward(u);
        return editorContent(a, u);
    }

    private JsonObject editorContent(Article a, User u) {
        JsonArray pics = new JsonArray();
        return ok().add("id", a.id).add("title", a.title).add("content", a.content).add("thumbPicList", pics)
                .add("publishTime", a.publishTime).add("article", article(a, u)).o;
    }

    private Object publishedArticleInfo(Req r) {
        Article a = store.article(r.p("articleId", ""));
        if (a == null || !a.authorOpenid.equals(r.p("openid"))) {
            return fail(1, "文章不存在");
        }
        return editorContent(a, store.user(r.p("openid")));
    }

    /** 文章相关信息：读者是否收藏、评论数与阅读数，取自所存的文章、评论和读者 */
    private Object relatedInfo(Req r) {
        Article a = store.article(r.p("articleId", ""));
        if (a == null) {
            return fail(1, "文章不存在");
        }
        User reader = me(r);
        JsonObject o = article(a, reader);
        o.addProperty("articleTimeStamp", a.publishTime);
        o.addProperty("isStore", reader != null && reader.stored.contains(a.id) ? 1 : 0);
        // 这篇文章的摘数、从摘打开时的那条摘（markId），和同分组的其他文章
        int markCount = 0;
        for (Store.Mark m : store.marks) {
            markCount += m.articleId.equals(a.id) ? 1 : 0;
        }
        Store.Mark mark = store.mark(r.p("markId", ""));
        JsonArray related = new JsonArray();
        for (Article x : published()) {
            if (x.groupId == a.groupId && x != a && related.size() < 5) {
                related.add(article(x, reader));
            }
        }
        return ok().add("id", a.id).add("article", o).add("markCount", markCount)
                .add("mark", mark != null && mark.articleId.equals(a.id) ? mark(mark, reader) : null)
                .add("relatedArticles", new J().add("listType", "related").add("type", 0).add("total", related.size())
                        .add("list", related).o).o;
    }

    /** 审核中的一篇投稿：文章内容、投稿人，以及是否已收入黑板报（1 已收入，0 未收入） */
    private Object auditArticleContent(Req r) {
        Article a = store.article(r.p("articleId", ""));
        if (a == null) {
            return fail(1, "文章不存在");
        }
        JsonObject o = article(a, me(r));
        o.addProperty("articleMergeContent", a.content);
        User author = store.user(a.authorOpenid);
        if (author != null) {
            o.add("submitUser", userBrief(author, me(r)));
        }
        int status = 0;
        for (Store.Topic t : store.topics) {
            if (t.tpid.equals(r.p("tpId", "")) && t.articleIds.contains(a.id)) {
                status = 1;
            }
        }
        o.addProperty("topicArticleStatus", status);
        return ok().add("article", o).o;
    }

    /** 删除摘（自己的，或自己专栏里的）或自己推荐（发表）的文章，markIds 以逗号分隔；别人的不能删 */
    private Object deleteMark(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        List<Article> gone = new ArrayList<>();
        List<Store.Mark> goneMarks = new ArrayList<>();
        for (String id : r.p("markIds", r.p("markId", "")).split(",")) {
            Store.Mark m = store.mark(id.trim());
            if (m != null) {
                // 摘：作者或专栏创建者可以删
                Store.MarkList l = store.markList(m.listId);
                if (!m.openid.equals(u.openid) && (l == null || !l.creatorOpenid.equals(u.openid))) {
                    return fail(4, "不能删除别人的内容");
                }
                goneMarks.add(m);
                continue;
            }
            Article a = store.article(id.trim());
            if (a == null) {
                return fail(3, "文章不存在");
            }
            if (!a.authorOpenid.equals(u.openid)) {
                return fail(4, "不能删除别人的文章");
            }
            gone.add(a);
        }
        store.articles.removeAll(gone);
        store.marks.removeAll(goneMarks);
        return ok().o;
    }

    /** 搜索：标题或正文含关键词的已发布文章 */
    private Object searchArticles(Req r) {
        String kw = r.p("keywords", "").trim();
        List<Article> found = new ArrayList<>();
        for (Article a : published()) {
            if (!kw.isEmpty() && ((a.title != null && a.title.contains(kw)) || (a.content != null && a.content.contains(kw)))) {
                found.add(a);
            }
        }
        JsonArray list = new JsonArray();
        for (Article a : page(found, r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(article(a, me(r)));
        }
        return ok().add("keywords", kw).add("total", found.size()).add("list", list).o;
    }

    /** 旧版门户搜索的提示词：已发布文章的标题（新的在前，至多 limit 个）；lastId 为其中最新文章的 id，比客户端的新才算有更新 */
    private Object portalKeywords(Req r) {
        List<String> titles = new ArrayList<>();
        long lastId = -1;
        for (Article a : published()) {
            if (titles.size() < r.i("limit", 100) && a.id.matches("\\d{1,18}")) {
                titles.add(a.title.replace(",", " "));
                lastId = Math.max(lastId, Long.parseLong(a.id));
            }
        }
        return new J().add("hasUpdate", lastId > r.i("lastId", -1)).add("lastId", lastId).add("keywords", String.join(",", titles)).o;
    }

    /** 旧版门户搜索：标题或正文含 keyword 的已发布文章，按 pageNo、pageSize 分页，字段同 SearchNewsListItemEntity */
    private Object portalSearch(Req r) {
        String kw = r.p("keyword", "").trim();
        JsonArray rows = new JsonArray();
        List<Article> found = new ArrayList<>();
        for (Article a : published()) {
            if (!kw.isEmpty() && ((a.title != null && a.title.contains(kw)) || (a.content != null && a.content.contains(kw)))) {
                found.add(a);
            }
        }
        for (Article a : page(found, r.i("pageNo", 1), r.i("pageSize", 15))) {
            rows.add(new J().add("isSpecial", "0").add("title", a.title).add("articleType", "1").add("articleId", a.id)
                    .add("firstPicUrl", "").add("articleUrl", "http://news-api.example/a/" + a.id + ".html").o);
        }
        return new J().add("currentPage", r.i("pageNo", 1)).add("keyword", kw).add("relatedKeywords", "").add("Rows", rows).o;
    }

    /** 搜索：名字含关键词的黑板报 */
    private Object searchTopics(Req r) {
        String kw = r.p("keywords", "").trim();
        JsonArray list = new JsonArray();
        for (Store.Topic t : store.topics) {
            if (!kw.isEmpty() && t.topicName != null && t.topicName.contains(kw)) {
                list.add(topic(t, me(r)));
            }
        }
        return ok().add("total", list.size()).add("list", list).o;
    }

    private Object articleContent(Req r) {
        Article a = store.article(r.p("articleId", ""));
        if (a == null) {
            return fail(1, "文章不存在");
        }
        a.readNum++;
        User reader = me(r);
        if (reader != null) {
            reader.reads.add(new Object[]{a.id, System.currentTimeMillis()});
        }
        JsonObject o = article(a, reader);
        o.addProperty("articleTimeStamp", a.publishTime);
        // 有原文网址的是网址文章（1），另有正文时可用阅读模式；没有网址的是站内写的文章（2），在阅读页读
        o.addProperty("articleType", a.originalUrl.isEmpty() ? 2 : 1);
        o.addProperty("hasReadMode", !a.originalUrl.isEmpty() && !a.content.equals(a.originalUrl) ? 1 : 0);
        return ok().add("article", o).o;
    }

    /** 文章页（contentUrl）：文章的 HTML */
    private Object articlePage(Req r) {
        // 旧版客户端取文章页时在地址后再接 "?" 与它的参数（articleId=12?...）
        Article a = store.article(r.p("articleId", "").split("\\?")[0]);
        if (a == null) {
            return null;
        }
        a.readNum++;
        // 旧版客户端把两处占位注释换成本地的 css、js 路径
        return "<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title><!--client.cssUrl--><!--client.jsUrl--></head><body><h1>" + a.title
                + "</h1>" + a.content + "</body></html>";
    }

    /** 某用户的文章（isPublish=1 时只列已发布的），新的在前 */
    private Object userArticles(Req r) {
        String owner = r.p("targetOpenid", r.p("openid"));
        User viewer = store.user(r.p("openid"));
        List<Article> found = new ArrayList<>();
        for (Article a : store.articles) {
            if (a.authorOpenid.equals(owner) && (a.publishStatus == 0 || !"1".equals(r.p("isPublish")))) {
                found.add(a);
            }
        }
        Collections.reverse(found); // 同一毫秒发的文章也是后发的在前
        Collections.sort(found, (a, b) -> Long.compare(b.publishTime, a.publishTime));
        JsonArray list = new JsonArray();
        for (Article a : page(found, r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(article(a, viewer));
        }
        return ok().add("total", found.size()).add("lastModified", System.currentTimeMillis()).add("list", list).o;
    }

    /** 最热：按阅读数排的已发布文章 */
    private Object hottest(Req r) {
        List<Article> list = published();
        Collections.sort(list, (a, b) -> b.readNum - a.readNum);
        JsonArray out = new JsonArray();
        for (Article a : page(list, r.i("pageNo", 1), r.i("pageSize", 20))) {
            out.add(article(a, me(r)));
        }
        return ok().add("list", out).o;
    }

    /** 阅读记录：读过的文章，新的在前；ltCreateTime 之前的一页 */
    private Object readTrack(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        long lt = Long.parseLong(r.p("ltCreateTime", String.valueOf(Long.MAX_VALUE)));
        JsonArray list = new JsonArray();
        for (int i = u.reads.size() - 1; i >= 0 && list.size() < r.i("pageSize", 20); i--) {
            Article a = store.article((String) u.reads.get(i)[0]);
            long t = (Long) u.reads.get(i)[1];
            if (t < lt) {
                list.add(new J().add("id", i + 1).add("articleId", a.id).add("title", a.title).add("articleType", 1)
                        .add("firstPicUrl", "").add("createTime", t).add("createDay", day(t)).o);
            }
        }
        return ok().add("readCount", u.reads.size()).add("readTime", 0).add("memo", "").add("list", list).o;
    }

    /** 收藏（state 1）或取消收藏（state 0），docIds 以逗号分隔 */
    private Object updateStore(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        for (String id : r.p("docIds", "").split(",")) {
            if (store.article(id.trim()) == null) {
                return fail(3, "文章不存在");
            }
            u.stored.remove(id.trim());
            if (r.i("state", 1) == 1) {
                u.stored.add(id.trim());
            }
        }
        return ok().o;
    }

    private Object storeList(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        List<String> ids = new ArrayList<>(u.stored);
        Collections.reverse(ids);
        JsonArray list = new JsonArray();
        for (String id : page(ids, r.i("pageNo", 1), r.i("pageSize", 20))) {
            JsonObject o = article(store.article(id), u);
            o.addProperty("total", ids.size());
            list.add(o);
        }
        return ok().add("list", list).o;
    }

    // ======================= 黑板报 =======================

    /** 建立（没有 tpid）或修改（创建者）黑板报 */
    private Object saveTopic(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        Store.Topic t = r.p("tpid") == null ? null : store.topic(r.p("tpid"));
        if (r.p("tpid") != null && (t == null || !t.createOpenid.equals(u.openid))) {
            return fail(3, "只有创建者可以修改");
        }
        String name = r.p("topicName", t == null ? null : t.topicName);
        if (name == null || name.trim().isEmpty()) {
            return fail(4, "名称不能为空");
        }
        for (Store.Topic x : store.topics) {
            if (x != t && x.topicName.equals(name.trim())) {
                return fail(5, "名称已被使用");
            }
        }
        if (t == null) {
            t = new Store.Topic();
            t.tpid = String.valueOf(store.nextId());
            t.createOpenid = u.openid;
            t.members.put(u.openid, 0);
            store.topics.add(t);
        }
        t.topicName = name.trim();
        t.introduce = r.p("introduce", t.introduce);
        t.logoUrl = r.p("logoUrl", t.logoUrl);
        t.subscriberName = r.p("subscriberName", t.subscriberName);
        t.submitPerm = r.i("submitPerm", t.submitPerm);
        t.lastUpdateTime = System.currentTimeMillis();
        return ok().add("tpid", t.tpid).o;
    }

    private JsonObject topic(Store.Topic t, User viewer) {
        return new J().add("tpid", t.tpid).add("createOpenid", t.createOpenid).add("topicName", t.topicName)
                .add("introduce", t.introduce).add("logoUrl", t.logoUrl).add("subscriberName", t.subscriberName)
                .add("submitPerm", t.submitPerm).add("subscriberCount", t.members.size())
                .add("articleCount", t.articleIds.size()).add("lastUpdateTime", t.lastUpdateTime).add("memo", "")
                .add("groupName", "").add("unreadCount", 0).add("auditStatus", 1)
                .add("isSubscribe", viewer != null && t.members.containsKey(viewer.openid) ? 1 : 0).o;
    }

    /** type 1 我建的，3 我能投稿的（订阅了的），2 与 4 推荐（全部，有文章的在前） */
    private Object topicList(Req r) {
        User u = me(r);
        int type = r.i("type", 2);
        List<Store.Topic> found = new ArrayList<>();
        for (Store.Topic t : store.topics) {
            boolean in = type == 1 ? u != null && t.createOpenid.equals(u.openid)
                    : type != 3 || u != null && t.members.containsKey(u.openid);
            if (in) {
                found.add(t);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(b.lastUpdateTime, a.lastUpdateTime));
        JsonArray list = new JsonArray();
        for (Store.Topic t : page(found, r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(topic(t, u));
        }
        int subscribers = 0;
        for (Store.Topic t : found) {
            subscribers += t.members.size();
        }
        return ok().add("total", found.size()).add("title", "").add("totalSubscriberCount", subscribers).add("list", list).o;
    }

    /** action 1 订阅，其他取消；创建者不能取消 */
    private Object subscribeTopic(Req r) {
        User u = store.user(r.p("openid"));
        Store.Topic t = store.topic(r.p("tpid", ""));
        if (u == null || t == null) {
            return fail(2, "黑板报不存在");
        }
        if (r.i("action", 1) == 1) {
            t.members.putIfAbsent(u.openid, 2);
        } else if (t.createOpenid.equals(u.openid)) {
            return fail(3, "创建者不能取消订阅");
        } else {
            t.members.remove(u.openid);
        }
        return ok().o;
    }

    /** 把自己已发布的文章投到订阅了的黑板报（articleIds、tpIds 以逗号分隔） */
    private Object submitToTopic(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        List<Store.Topic> topics = new ArrayList<>();
        for (String id : r.p("tpIds", "").split(",")) {
            Store.Topic t = store.topic(id.trim());
            if (t == null || !t.members.containsKey(u.openid) || (t.submitPerm == 1 && t.members.get(u.openid) == 2)) {
                return fail(3, "不能投稿到这个黑板报");
            }
            topics.add(t);
        }
        List<Article> articles = new ArrayList<>();
        for (String id : r.p("articleIds", "").split(",")) {
            Article a = store.article(id.trim());
            if (a == null || !a.authorOpenid.equals(u.openid) || a.publishStatus != 0) {
                return fail(4, "只能投稿自己发布的文章");
            }
            articles.add(a);
        }
        for (Store.Topic t : topics) {
            for (Article a : articles) {
                if (!t.articleIds.contains(a.id)) {
                    t.articleIds.add(a.id);
                }
            }
            t.lastUpdateTime = System.currentTimeMillis();
        }
        return ok().o;
    }

    /** 可选的标签：分组名是标签（wordType 0），黑板报名是话题（wordType 1）；keyword 不空时只要含它的 */
    private List<JsonObject> tags(String keyword) {
        List<JsonObject> tags = new ArrayList<>();
        for (Group g : store.groups) {
            if (keyword == null || g.groupName.contains(keyword)) {
                tags.add(new J().add("tagId", g.groupId).add("wordType", 0).add("tagName", g.groupName).o);
            }
        }
        for (Store.Topic t : store.topics) {
            if (keyword == null || t.topicName.contains(keyword)) {
                tags.add(new J().add("tagId", t.tpid.matches("\\d{1,9}") ? Integer.parseInt(t.tpid) : 0).add("wordType", 1).add("tagName", t.topicName).o);
            }
        }
        return tags;
    }

    private Object recommendTags(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject o : tags(null)) {
            list.add(o);
        }
        return ok().add("tagList", list).o;
    }

    private Object searchTags(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject o : page(tags(r.p("keyword", "")), r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(o);
        }
        return ok().add("tagList", list).o;
    }

    /** 黑板报详情：黑板报（带创建者、管理员）、我是否管理员，和文章的一页（后投的在前） */
    private Object topicDetail(Req r) {
        User u = me(r);
        Store.Topic t = store.topic(r.p("tpid", ""));
        if (t == null) {
            return fail(1, "黑板报不存在");
        }
        JsonObject o = topic(t, u);
        o.add("creator", userBrief(store.user(t.createOpenid), u));
        JsonArray managers = new JsonArray();
        for (Map.Entry<String, Integer> m : t.members.entrySet()) {
            if (m.getValue() == 1) {
                managers.add(userBrief(store.user(m.getKey()), u));
            }
        }
        o.add("managers", managers);
        o.addProperty("submitCount", t.articleIds.size());
        List<String> ids = new ArrayList<>(t.articleIds);
        Collections.reverse(ids);
        JsonArray list = new JsonArray();
        for (String id : page(ids, r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(article(store.article(id), u));
        }
        Integer perm = u == null ? null : t.members.get(u.openid);
        return ok().add("topic", o).add("isManager", perm != null && perm == 1 ? 1 : 0).add("list", list).o;
    }

    /** 黑板报里的文章（tagId 为黑板报号），后投的在前 */
    private Object topicArticles(Req r) {
        Store.Topic t = store.topic(r.p("tagId", r.p("tpid", "")));
        if (t == null) {
            return fail(1, "黑板报不存在");
        }
        List<String> ids = new ArrayList<>(t.articleIds);
        Collections.reverse(ids);
        User me = me(r);
        if (r.i("type", 0) == 2) {
            // 黑板报页的投稿面板：只列我投的
            ids.removeIf(id -> me == null || !me.openid.equals(store.article(id).authorOpenid));
        }
        JsonArray list = new JsonArray();
        for (String id : page(ids, r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(article(store.article(id), me));
        }
        return ok().add("total", ids.size()).add("updateNum", list.size()).add("list", list).o;
    }

    private Object topicMembers(Req r) {
        User u = me(r);
        Store.Topic t = store.topic(r.p("tpid", ""));
        if (t == null) {
            return fail(1, "黑板报不存在");
        }
        List<String> ids = new ArrayList<>(t.members.keySet());
        Collections.sort(ids, (a, b) -> t.members.get(a) - t.members.get(b));
        JsonArray users = new JsonArray();
        for (String id : page(ids, r.i("pageNo", 1), r.i("pageSize", 20))) {
            JsonObject o = userBrief(store.user(id), u);
            o.addProperty("topicPerm", t.members.get(id));
            users.add(o);
        }
        // 管理权限：1 仅管理员（看的人能设管理员，即创建者），0 所有人
        boolean manager = u != null && t.createOpenid.equals(u.openid);
        return ok().add("total", ids.size()).add("title", t.topicName).add("isBlacklist", 0)
                .add("topicPerm", manager ? 1 : 0).add("users", users).o;
    }

    /** 创建者把成员设为管理员（opType 1）或取消管理员（opType 0） */
    private Object updateMemberPerm(Req r) {
        User u = store.user(r.p("openid"));
        Store.Topic t = store.topic(r.p("tpid", ""));
        if (u == null || t == null || !t.createOpenid.equals(u.openid)) {
            return fail(2, "只有创建者可以设置管理员");
        }
        String other = r.p("otherOpenid", "");
        if (!t.members.containsKey(other) || other.equals(u.openid)) {
            return fail(3, "不是这个黑板报的成员");
        }
        t.members.put(other, r.i("opType", 0) == 1 ? 1 : 2);
        return ok().o;
    }

    // ======================= 私信 =======================

    private Object sendMessage(Req r) {
        User u = store.user(r.p("openid"));
        User to = store.user(r.p("targetOpenid"));
        if (u == null || to == null) {
            return fail(2, "用户不存在");
        }
        if (r.p("msgContent") == null) {
            return fail(3, "消息不能为空");
        }
        Store.Message m = new Store.Message();
        m.messageId = (int) store.nextId();
        m.fromOpenid = u.openid;
        m.toOpenid = to.openid;
        m.text = r.p("msgContent");
        m.createTime = System.currentTimeMillis();
        store.messages.add(m);
        return ok().add("messageId", m.messageId).add("msgContent", m.text).add("fromOpenid", u.openid)
                .add("nickName", u.nickName).add("iconUrl", u.iconUrl).o;
    }

    /** 删除自己发出或收到的一条私信 */
    private Object deleteMessage(Req r) {
        User u = store.user(r.p("openid"));
        for (Store.Message m : store.messages) {
            if (u != null && m.messageId == r.i("messageId", -1)
                    && (m.fromOpenid.equals(u.openid) || m.toOpenid.equals(u.openid))) {
                store.messages.remove(m);
                return ok().o;
            }
        }
        return fail(3, "消息不存在");
    }

    /** 私信列表：与 fromOpenid 的对话（没有 fromOpenid 时是发给我的全部），旧的在前 */
    private Object messageList(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        String other = r.p("fromOpenid");
        List<Store.Message> found = new ArrayList<>();
        for (Store.Message m : store.messages) {
            boolean mine = other == null ? m.toOpenid.equals(u.openid)
                    : (m.fromOpenid.equals(u.openid) && m.toOpenid.equals(other))
                    || (m.fromOpenid.equals(other) && m.toOpenid.equals(u.openid));
            if (mine) {
                found.add(m);
            }
        }
        int pageSize = r.i("pageSize", 20);
        JsonArray msgs = new JsonArray();
        for (Store.Message m : page(found, r.i("pageNum", 1), pageSize)) {
            User from = store.user(m.fromOpenid);
            JsonObject o = new J().add("messageId", m.messageId).add("messageType", m.action == null ? 2 : 0).add("fromOpenid", m.fromOpenid)
                    .add("toOpenid", m.toOpenid).add("openid", m.fromOpenid).add("text", m.text)
                    .add("nickName", from == null ? "系统消息" : from.nickName).add("iconUrl", from == null ? "" : from.iconUrl).add("status", 0)
                    .add("createTime", String.valueOf(m.createTime)).add("style", m.amount > 0 ? "money" : "txt").o;
            if (m.action != null) {
                JsonArray actions = new JsonArray();
                actions.add(m.action);
                o.add("actions", actions);
            }
            if (m.amount > 0) {
                // 红包：金额与是否已领取
                o.add("extra", new J().add("openid", m.fromOpenid).add("amount", m.amount)
                        .add("receiveStatus", m.received ? 1 : 0).o);
            }
            msgs.add(o);
        }
        return ok().add("pageNum", r.i("pageNum", 1)).add("pageSize", pageSize)
                .add("pageCount", (found.size() + pageSize - 1) / Math.max(1, pageSize)).add("unreadCount", 0)
                .add("msgs", msgs).o;
    }

    // ======================= 实名认证 =======================

    /** 提交姓名、身份证号（18 位）和证件照：记为审核中（status 1） */
    private Object submitIdentity(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        String name = r.p("realname");
        String num = r.p("identityNum");
        if (name == null || num == null || !num.matches("\\d{17}[\\dXx]")) {
            return fail(3, "姓名或身份证号有误");
        }
        u.realname = name;
        u.identityNum = num;
        u.identityStatus = 1;
        u.identityRemark = "";
        for (User other : store.users.values()) {
            if (other != u && num.equalsIgnoreCase(other.identityNum) && other.identityStatus != 3) {
                // 同一个身份证号只能认证一个帐号：后来的审核不通过
                u.identityStatus = 3;
                u.identityRemark = "该身份证号已被其他帐号认证";
            }
        }
        if (u.identityStatus == 3) { // 审核不通过：给用户一条系统消息，点开看原因
            Store.Message m = new Store.Message();
            m.messageId = (int) store.nextId();
            m.fromOpenid = "";
            m.toOpenid = u.openid;
            m.text = "实名认证未通过：" + u.identityRemark;
            m.createTime = System.currentTimeMillis();
            m.action = "identity_fail";
            store.messages.add(m);
        }
        return ok().add("status", u.identityStatus).o;
    }

    /** multipart 上传的图片（字段 imgFiles，最多两张）：按收到的顺序给每张一个地址 */
    private Object uploadUserPic(Req r) {
        if (store.user(r.p("openid")) == null) {
            return fail(2, "请先登录");
        }
        JsonArray list = new JsonArray();
        Matcher m = Pattern.compile("name=\"imgFiles\"; filename=\"([^\"]*)\"").matcher(r.body);
        while (m.find()) {
            uploadedPics++;
            list.add(new J().add("url", "http://" + r.host + "/upload/" + r.p("openid") + "/" + uploadedPics + "_" + m.group(1)).o);
        }
        if (list.size() == 0) {
            return fail(3, "没有收到图片");
        }
        return ok().add("list", list).o;
    }

    private int uploadedPics;

    /** 投诉配图：请求体就是图片本身；收到内容时给它一个地址（path），空的请求体答 code 0 */
    private Object uploadRawPic(Req r) {
        if (r.body == null || r.body.isEmpty()) {
            return new J().add("code", 0).add("msg", "没有收到图片").o;
        }
        uploadedPics++;
        return new J().add("code", 1).add("path", "http://" + r.host + "/upload/ts/" + uploadedPics + "_" + r.body.length() + ".jpg").o;
    }

    private Object identityInfo(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        return ok().add("realname", u.realname).add("identityNum", u.identityNum).add("status", u.identityStatus)
                .add("remark", u.identityRemark).o;
    }

    /** 自动认证页（AutoAuthActivity 的 WebView）：按用户已有的实名资料得出结果，经页面注册的 jsInterface 报给应用，0 为通过 */
    private Object autoAuthPage(Req r) {
        User u = store.user(r.p("openid"));
        String code = "1";
        String msg = "没有找到你的实名资料，请手动认证";
        if (u == null) {
            msg = "请先登录";
        } else if (u.identityStatus == 3) {
            msg = u.identityRemark;
        } else if (u.realname != null && !u.realname.isEmpty() && u.identityNum != null && !u.identityNum.isEmpty()) {
            code = "0";
            msg = "认证成功";
        }
        String call = "('" + code + "', '" + msg + "')";
        return "<html><head><meta charset=\"utf-8\"><title>实名认证</title></head><body><p>" + msg
                + "</p><button onclick=\"jsInterface.authResult" + call + "\">完成</button>"
                + "<script>jsInterface.authPageLoaded" + call + ";</script></body></html>";
    }

    // ======================= 评论 =======================

    private List<Comment> commentsOf(String articleId, int objType) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : store.comments) {
            if (c.articleId.equals(articleId) && (objType < 0 || c.objType == objType)) {
                list.add(c);
            }
        }
        return list;
    }

    /** 评论或回复（reviewId 为被回复的评论） */
    private Object addComment(Req r, boolean reply) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        String content = r.p("content");
        if (content == null || content.trim().isEmpty()) {
            return fail(3, "评论内容不能为空");
        }
        Comment parent = null;
        if (reply) {
            parent = store.comment(Long.parseLong(r.p("reviewId", "0")));
            if (parent == null) {
                return fail(4, "评论不存在");
            }
        }
        Comment c = new Comment();
        c.reviewId = store.nextId();
        c.articleId = parent != null ? parent.articleId : r.p("articleId", "");
        c.objType = parent != null ? parent.objType : r.i("objType", 0);
        c.openid = u.openid;
        c.content = content.trim();
        c.createTime = System.currentTimeMillis();
        c.parent = parent;
        store.comments.add(c);
        reward(u);
        JsonObject o = comment(c);
        o.addProperty("ret", 0);
        o.addProperty("msg", "评论成功");
        return o;
    }

    private JsonObject comment(Comment c) {
        User u = store.user(c.openid);
        int replies = 0;
        for (Comment x : store.comments) {
            if (x.parent == c) {
                replies++;
            }
        }
        return new J().add("reviewId", c.reviewId).add("articleId", c.articleId).add("objType", c.objType)
                .add("reviewContent", c.content).add("createTime", c.createTime).add("openId", c.openid)
                .add("reviewNum", replies).add("supportNum", c.supporters.size()).add("againstNum", c.againsters.size()).add("reviewFrom", "")
                .add("user", userBrief(u, null)).add("parent", c.parent == null ? null : comment(c.parent)).o;
    }

    private Object commentList(Req r) {
        String articleId = r.p("articleId");
        if (articleId == null) {
            return fail(1, "缺少文章");
        }
        List<Comment> all = commentsOf(articleId, r.i("objType", -1));
        if (!"hot".equals(r.p("order"))) {
            Collections.reverse(all);
        }
        int pageSize = r.i("pageSize", 20);
        JsonArray list = new JsonArray();
        for (Comment c : page(all, r.i("pageNo", 1), pageSize)) {
            list.add(comment(c));
        }
        J j = ok().add("page", r.i("pageNo", 1)).add("pageSize", pageSize)
                .add("pageCount", (all.size() + pageSize - 1) / Math.max(1, pageSize)).add("reviewNum", all.size())
                .add("list", list);
        Article a = store.article(articleId);
        if (a != null) {
            j.add("article", new J().add("id", a.id).add("title", a.title).add("readNum", a.readNum)
                    .add("articleType", 1).add("thumbPicList", new JsonArray()).o);
        }
        return j.o;
    }

    // ======================= 关注 =======================

    private Object follow(Req r, boolean on) {
        if (on && r.p("targetOpenid") == null) {
            // 不带 targetOpenid 的 follow.do 是首页的关注列表（lastId 分页），未登录时按设备
            return homeFollowList(r);
        }
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        User target = store.user(r.p("targetOpenid"));
        if (target == null) {
            return fail(3, "用户不存在");
        }
        if (target == u) {
            return fail(4, "不能关注自己");
        }
        if (on) {
            if (u.follows.add(target.openid)) {
                Store.Follow f = new Store.Follow();
                f.openid = u.openid;
                f.targetOpenid = target.openid;
                f.time = System.currentTimeMillis();
                store.followLog.add(f);
                reward(u);
            }
        } else {
            u.follows.remove(target.openid);
        }
        return ok().add("totalCount", u.follows.size()).add("notFollowCount", store.users.size() - 1 - u.follows.size())
                .add("list", new JsonArray()).add("users", new JsonArray()).o;
    }

    /** listType（或 searchType）1 好友（互相关注的人；不答 total，我的好友页的标题不写人数），3 关注的人，5 粉丝，12/13 别人（targetOpenid）关注的人/粉丝，11 往期名人（发过文章的人），
     *  13（自己）可能认识的人（还没关注的），
     *  6 周排行（七天内发过文章的人），10 添加关注页一组的全部（还没关注的作者），
     *  15 新的好友（手机号在上传的通讯录里的人），其他为空 */
    private Object userList(Req r) {
        User viewer = store.user(r.p("openid"));
        User owner = r.p("targetOpenid") != null ? store.user(r.p("targetOpenid")) : viewer;
        if (owner == null) {
            return fail(2, "用户不存在");
        }
        int type = r.i("listType", r.i("searchType", 3));
        if (r.p("listType") == null && r.p("searchType") == null && r.p("targetOpenid") != null) {
            // 个人主页：只给出 targetOpenid、不给列表类型时，答的是这个人自己
            type = 0;
        }
        Set<String> authors = new HashSet<>();
        Set<String> weekAuthors = new HashSet<>();
        for (Article a : published()) {
            authors.add(a.authorOpenid);
            if (a.publishTime > System.currentTimeMillis() - 7L * 24 * 3600 * 1000) {
                weekAuthors.add(a.authorOpenid);
            }
        }
        List<User> found = new ArrayList<>();
        for (User x : store.users.values()) {
            boolean in = type == 1 ? owner.follows.contains(x.openid) && x.follows.contains(owner.openid)
                    : type == 3 || type == 12 ? owner.follows.contains(x.openid)
                    : type == 5 || (type == 13 && owner != viewer) ? x.follows.contains(owner.openid)
                    : type == 11 ? authors.contains(x.openid)
                    : type == 6 ? weekAuthors.contains(x.openid)
                    : type == 10 ? authors.contains(x.openid) && x != owner && !owner.follows.contains(x.openid)
                    : type == 15 ? x.phone != null && owner.contacts.containsKey(x.phone)
                    : type == 0 ? x == owner
                    : type == 13 && x != owner && !owner.follows.contains(x.openid);
            if (in) {
                found.add(x);
            }
        }
        int pageSize = r.i("pageSize", 20);
        int pageNo = r.i("pageNo", r.i("pageNum", 1));
        JsonArray users = new JsonArray();
        for (User x : page(found, pageNo, pageSize)) {
            users.add(userBrief(x, viewer));
        }
        return ok().add("total", type == 1 ? null : found.size()).add("pageNum", pageNo).add("pageSize", pageSize)
                .add("pageCount", (found.size() + pageSize - 1) / Math.max(1, pageSize))
                .add("lastModified", System.currentTimeMillis()).add("users", users).o;
    }

    /** 可关注的人：还没关注的作者（发过文章的人），文章多的在前 */
    private List<User> authorsNotFollowed(User viewer) {
        List<User> found = new ArrayList<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Article a : published()) {
            counts.merge(a.authorOpenid, 1, Integer::sum);
        }
        for (String openid : counts.keySet()) {
            if (viewer == null || (!openid.equals(viewer.openid) && !viewer.follows.contains(openid))) {
                found.add(store.user(openid));
            }
        }
        Collections.sort(found, (a, b) -> counts.get(b.openid) - counts.get(a.openid));
        return found;
    }

    /** 添加关注页：一组推荐作者，名字下的属性是发过的文章数 */
    private Object addFollowList(Req r) {
        User u = me(r);
        JsonArray users = new JsonArray();
        for (User x : authorsNotFollowed(u)) {
            JsonObject b = userBrief(x, u);
            b.addProperty("propertyName", "文章");
            b.addProperty("propertyValue", String.valueOf(published().stream().filter(a -> x.openid.equals(a.authorOpenid)).count()));
            users.add(b);
        }
        JsonArray list = new JsonArray();
        list.add(new J().add("itemId", "authors").add("itemName", "推荐作者").add("remark", "").add("users", users).o);
        return ok().add("list", list).o;
    }

    private Object recommendAuthors(Req r) {
        User u = me(r);
        JsonArray list = new JsonArray();
        for (User x : page(authorsNotFollowed(u), r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(userBrief(x, u));
        }
        return ok().add("list", list).o;
    }

    private Object specialFollowList(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        List<User> found = new ArrayList<>();
        for (String openid : u.specialFollows) {
            found.add(store.user(openid));
        }
        JsonArray users = new JsonArray();
        for (User x : page(found, r.i("pageNum", 1), r.i("pageSize", 20))) {
            JsonObject o = userBrief(x, u);
            o.addProperty("groupName", "");
            users.add(o);
        }
        return ok().add("total", found.size()).add("users", users).o;
    }

    // ======================= 任务与收益 =======================

    /** 每日任务：代码、名称、需完成的次数、奖励（分） */
    private static final Object[][] TASKS = {
            {"publish", "发布一篇文章", 1, 100},
            {"comment", "发表三条评论", 3, 50},
            {"follow", "关注一位作者", 1, 50}};

    /** 用户今天做某类事的次数，由已保存的文章、评论和关注算出 */
    private int doneToday(User u, String code) {
        String today = day(System.currentTimeMillis());
        int n = 0;
        if (code.equals("publish")) {
            for (Article a : store.articles) {
                n += a.authorOpenid.equals(u.openid) && a.publishStatus == 0 && day(a.publishTime).equals(today) ? 1 : 0;
            }
        } else if (code.equals("comment")) {
            for (Comment c : store.comments) {
                n += c.openid.equals(u.openid) && day(c.createTime).equals(today) ? 1 : 0;
            }
        } else {
            for (Store.Follow f : store.followLog) {
                n += f.openid.equals(u.openid) && day(f.time).equals(today) ? 1 : 0;
            }
        }
        return n;
    }

    /** 完成的任务当天发一次奖励，记入收益 */
    private void reward(User u) {
        String today = day(System.currentTimeMillis());
        for (Object[] t : TASKS) {
            if (doneToday(u, (String) t[0]) >= (Integer) t[2] && u.rewarded.add(t[0] + ":" + today)) {
                u.revenue += (Integer) t[3];
                u.totalRevenue += (Integer) t[3];
                Store.Income in = new Store.Income();
                in.openid = u.openid;
                in.title = (String) t[1];
                in.amount = (Integer) t[3];
                in.time = System.currentTimeMillis();
                store.incomes.add(in);
            }
        }
    }

    /**
     * 任务中心的任务，用应用认得的代码：首次推荐（发过一篇文章）、完善资料（头像、性别、年龄、签名），
     * 进阶任务即每日的发文任务（奖励同上面的规则；还没有首次推荐时 finishStatus 为 3，未解锁）
     */
    private Object taskList(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        int published = 0;
        for (Article a : store.articles) {
            published += a.authorOpenid.equals(u.openid) && a.publishStatus == 0 ? 1 : 0;
        }
        int profile = 0;
        for (String v : new String[]{u.iconUrl, u.sex, u.age, u.signature}) {
            profile += v == null || v.isEmpty() ? 0 : 1;
        }
        Object[] daily = TASKS[0];
        int done = Math.min(doneToday(u, (String) daily[0]), (Integer) daily[2]);
        boolean received = u.rewarded.contains(daily[0] + ":" + day(System.currentTimeMillis()));
        JsonArray list = new JsonArray();
        list.add(task("fist_rec_article", "首次推荐", Math.min(published, 1), 1, 0, published > 0 ? 1 : 0, 0));
        list.add(task("finish_profile", "完善资料", profile, 4, 0, profile == 4 ? 1 : 0, 0));
        list.add(task("present", "进阶任务：" + daily[1], done, (Integer) daily[2], (Integer) daily[3],
                published == 0 ? 3 : done >= (Integer) daily[2] ? 1 : 0, received ? 1 : 0));
        return ok().add("taskList", list).o;
    }

    private static JsonObject task(String code, String name, int finishNum, int objectNum, int price, int finishStatus, int received) {
        return new J().add("code", code).add("taskName", name).add("objectNum", objectNum).add("finishNum", finishNum)
                .add("taskPrice", price).add("credit", 0).add("finishStatus", finishStatus).add("isReceived", received)
                .add("subTitle", "").add("memo", "").add("displayType", 0).o;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(time);
    }

    // ======================= 收益与提现 =======================

    private Object incomeAccount(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        int pending = 0;
        for (Withdraw w : store.withdrawals) {
            if (w.openid.equals(u.openid) && w.orderStatus == 1) {
                pending++;
            }
        }
        JsonArray methods = new JsonArray();
        methods.add("ali");
        methods.add("bankCard");
        return ok().add("availableRevenue", u.revenue).add("totalRevenue", u.totalRevenue).add("revenue", u.revenue)
                .add("dayRevenue", incomeOfDay(u, dayStart(System.currentTimeMillis()))).add("identityStatus", u.identityStatus).add("minimumAmount", MINIMUM_WITHDRAW)
                .add("maxAmount", u.revenue).add("remainCount", Math.max(0, 3 - pending)).add("payMethod", methods)
                .add("updateTime", time().format(System.currentTimeMillis())).o;
    }

    private static long dayStart(long time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            return f.parse(f.format(time)).getTime();
        } catch (ParseException e) {
            return time;
        }
    }

    private int incomeOfDay(User u, long dayStart) {
        int sum = 0;
        for (Store.Income in : store.incomes) {
            if (in.openid.equals(u.openid) && dayStart(in.time) == dayStart) {
                sum += in.amount;
            }
        }
        return sum;
    }

    /** 每日收益：按天合计，新的在前 */
    private Object dailyIncome(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        List<Long> days = new ArrayList<>();
        for (Store.Income in : store.incomes) {
            if (in.openid.equals(u.openid) && !days.contains(dayStart(in.time))) {
                days.add(0, dayStart(in.time));
            }
        }
        JsonArray list = new JsonArray();
        for (Long d : page(days, r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(new J().add("distDate", d).add("totalAmount", incomeOfDay(u, d)).o);
        }
        return ok().add("list", list).o;
    }

    /** 某一天（distDate，毫秒）的收益明细 */
    private Object incomeDetail(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        long day = dayStart(Long.parseLong(r.p("distDate", "0")));
        JsonArray list = new JsonArray();
        for (Store.Income in : store.incomes) {
            if (in.openid.equals(u.openid) && dayStart(in.time) == day) {
                list.add(new J().add("title", in.title).add("totalAmount", in.amount).add("disDate", in.time)
                        .add("type", 1).add("pageview", 0).add("detail", new JsonArray()).o);
            }
        }
        return ok().add("list", list).o;
    }

    /** 流量闸门（免流量订购）：没有订购 */
    private Object flowGateToken(Req r) {
        return ok().add("token", "").add("tokenStatus", 0).add("tokenMode", 0).add("expireTime", 0)
                .add("flowBalance", 0).add("orderId", "").o;
    }

    private Object analyticsLog(Req r) {
        store.analyticsLogs++;
        return ok().add("count", store.analyticsLogs).o;
    }

    /** 用户动作上报（旧版客户端接口）：msg 是动作的 JSON 数组，记下每个动作的 optType；errCode 0 为收下 */
    private Object reportUserActions(Req r) {
        JsonElement msg;
        try {
            msg = new com.google.gson.JsonParser().parse(r.p("msg", ""));
        } catch (RuntimeException e) {
            msg = null;
        }
        if (msg == null || !msg.isJsonArray() || r.p("stayTime") == null) {
            return new J().add("errCode", 1).add("msg", "缺少上报内容").o;
        }
        for (JsonElement action : msg.getAsJsonArray()) {
            store.userActions.add(action.getAsJsonObject().get("optType").getAsString());
        }
        return new J().add("errCode", 0).add("count", store.userActions.size()).o;
    }

    private Object withdrawMethods(Req r) {
        return ok().add("withDrawSwitch", new J().add("ali", true).add("bankCard", true).add("weiXin", false).o).o;
    }

    /** 提现申请：金额（分）不低于最低额、不超过可提现收益；通过后扣减收益并记一条审核中的记录 */
    private Object withdraw(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        int amount = r.i("amount", 0);
        if (amount < MINIMUM_WITHDRAW) {
            return fail(3, "提现金额不能少于" + MINIMUM_WITHDRAW / 100 + "元");
        }
        if (amount > u.revenue) {
            return fail(4, "可提现余额不足");
        }
        Withdraw w = new Withdraw();
        w.orderId = (int) store.nextId();
        w.openid = u.openid;
        w.amount = amount;
        w.accountType = r.i("wdAccountType", 1);
        w.accountName = r.p("wdAccountName", "");
        w.account = r.p("wdAccount", r.p("aliUserId", r.p("weiXinOpenid", "")));
        w.orderStatus = 1;
        w.createTime = System.currentTimeMillis();
        store.withdrawals.add(w);
        u.revenue -= amount;
        return ok().add("orderId", w.orderId).o;
    }

    private Object withdrawRecords(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        List<Withdraw> mine = new ArrayList<>();
        for (Withdraw w : store.withdrawals) {
            if (w.openid.equals(u.openid)) {
                mine.add(0, w);
            }
        }
        JsonArray items = new JsonArray();
        for (Withdraw w : page(mine, r.i("pageNo", 1), r.i("pageSize", 20))) {
            items.add(new J().add("orderId", w.orderId).add("userId", String.valueOf(u.userId))
                    .add("title", (w.accountType == 1 ? "提现到支付宝 " : w.accountType == 3 ? "提现到微信 " : "提现到银行卡 ") + w.accountName)
                    .add("wdAmount", w.amount).add("orderStatus", w.orderStatus).add("orderStatusMsg", "审核中")
                    .add("notes", "").add("createTime", w.createTime).add("updateTime", w.createTime).o);
        }
        return ok().add("items", items).o;
    }

    /** 保存提现账号：同类型的账号改写，保存的账号成为默认账号 */
    private Object saveWdAccount(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        if (r.p("wdAccount") == null) {
            return fail(3, "请填写提现账号");
        }
        int type = r.i("wdAccountType", 1);
        Store.WdAccount saved = null;
        for (Store.WdAccount a : store.wdAccounts) {
            if (a.openid.equals(u.openid)) {
                a.isDefault = 0;
                if (a.wdAccountType == type) {
                    saved = a;
                }
            }
        }
        if (saved == null) {
            saved = new Store.WdAccount();
            saved.wdAccountId = String.valueOf(store.nextId());
            saved.openid = u.openid;
            saved.wdAccountType = type;
            store.wdAccounts.add(saved);
        }
        saved.wdAccount = r.p("wdAccount");
        saved.wdAccountName = r.p("wdAccountName", "");
        saved.bank = type == 2 ? r.p("bank", "") : "";
        saved.isDefault = 1;
        return ok().add("wdAccountId", saved.wdAccountId).o;
    }

    private Object wdAccountList(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        JsonArray items = new JsonArray();
        for (Store.WdAccount a : store.wdAccounts) {
            if (a.openid.equals(u.openid)) {
                items.add(new J().add("wdAccountId", a.wdAccountId).add("wdAccountType", a.wdAccountType)
                        .add("wdAccount", a.wdAccount).add("wdAccountName", a.wdAccountName).add("bank", a.bank)
                        .add("isDefault", a.isDefault).o);
            }
        }
        return ok().add("items", items).o;
    }

    /** 积分兑换流量币的三档规则：id、所需积分、得到的流量币 */
    private static final int[][] GIFT_RULES = {{1, 10, 1}, {2, 30, 5}, {3, 60, 10}};

    /** 旧版活动接口用 accessToken 认人：取 kjToken 与它相同的用户 */
    private User byAccessToken(Req r) {
        for (User u : store.users.values()) {
            if (u.kjToken != null && u.kjToken.equals(r.p("accessToken"))) {
                return u;
            }
        }
        return null;
    }

    private Object giftRules(Req r) {
        User u = byAccessToken(r);
        if (u == null) {
            return new J().add("errorCode", "2").add("message", "请先登录").o;
        }
        JsonArray rules = new JsonArray();
        for (int[] g : GIFT_RULES) {
            rules.add(new J().add("id", g[0]).add("payCredit", g[1]).add("giftNum", g[2]).o);
        }
        return new J().add("errorCode", "0").add("message", "成功").add("userScore", new J().add("userId", u.userId)
                .add("userNickName", u.nickName).add("validCredit", u.totalCredit).o).add("giftRuleList", rules).o;
    }

    /**
     * 旧版任务中心的任务：动作码、名称、类型（1 单次的活跃度阶段，2 每日任务）、每次积分、每日次数、
     * 显示类型（2 列出）、阶段所需积分、阶段奖励的流量币
     */
    private static final Object[][] OLD_TASKS = {
            {"active_accumulate_1", "活跃度第一阶段", 1, 0, 1, 0, "10", 1},
            {"active_accumulate_2", "活跃度第二阶段", 1, 0, 1, 0, "20", 3},
            {"active_accumulate_3", "活跃度第三阶段", 1, 0, 1, 0, "30", 5},
            {"share_common", "分享文章", 2, 5, 3, 2, "", 0},
            {"review_common", "发表评论", 2, 5, 3, 2, "", 0},
            {"read_orginal", "阅读原文", 2, 2, 5, 2, "", 0},
            {"invite_accumulate", "邀请好友", 1, 20, 1, 1, "", 0},
            {"invite_feedback_recommended", "填写邀请码", 1, 10, 1, 1, "", 0}};

    private int doneToday(User u, Object[] task) {
        Integer n = u.actionsDone.get(task[0] + ":" + day(System.currentTimeMillis()));
        return n == null ? 0 : n;
    }

    /** 今天每日任务得到的积分 */
    private int taskCreditToday(User u) {
        int sum = 0;
        for (Object[] t : OLD_TASKS) {
            sum += (Integer) t[2] == 2 ? doneToday(u, t) * (Integer) t[3] : 0;
        }
        return sum;
    }

    /** 用户在一个任务上的记录：每日任务做满为 2（完成），阶段任务领过为 2，其余为 1 */
    private JsonObject userTask(User u, int index, int currentCredit, int currentGift) {
        Object[] t = OLD_TASKS[index];
        int done = doneToday(u, t);
        return new J().add("id", index + 1).add("userId", u.userId).add("appId", 2).add("taskId", index + 1)
                .add("taskName", t[1]).add("status", done >= (Integer) t[4] ? 2 : 1)
                .add("expireTime", dayStart(System.currentTimeMillis()) + 86400000L)
                .add("currentCredit", currentCredit).add("totalCredit", done * (Integer) t[3]).add("finishNum", done)
                .add("currentGiftNum", currentGift).add("totalGiftNum", (Integer) t[2] == 1 ? done * (Integer) t[7] : 0).o;
    }

    private Object oldTaskList(Req r) {
        User u = byAccessToken(r);
        if (u == null) {
            return new J().add("error", "true").add("message", "请先登录").o;
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < OLD_TASKS.length; i++) {
            Object[] t = OLD_TASKS[i];
            list.add(new J().add("id", i + 1).add("appId", 2).add("taskType", t[2]).add("taskMemo", t[6])
                    .add("taskName", t[1]).add("status", 1).add("taskNum", t[4]).add("credit", t[3])
                    .add("displayType", t[5]).add("actionCode", t[0]).add("actionId", i + 1).add("giftNum", t[7])
                    .add("aboutLink", "http://reader.news.portal.example/task/" + t[0] + ".html").add("userTask", userTask(u, i, 0, 0)).o);
        }
        return new J().add("total", list.size()).add("list", list).add("error", "false").o;
    }

    /** 旧版任务的介绍页（aboutLink）：任务名与它的规则 */
    private static String oldTaskPage(Object[] t) {
        String rule = "".equals(t[6]) ? "完成一次得 " + t[3] + " 积分，每天 " + t[4] + " 次"
                : "今天的任务积分满 " + t[6] + " 分，可领 " + t[7] + " 流量币";
        return "<html><head><meta charset=\"utf-8\"><title>" + t[1] + "</title></head><body><h1>" + t[1] + "</h1><p>"
                + rule + "</p></body></html>";
    }

    /** 做一次动作：每日任务未做满时加积分；活跃度阶段在今天的任务积分够了、还没领过时发流量币 */
    private Object doScore(Req r) {
        User u = byAccessToken(r);
        if (u == null) {
            return new J().add("error", "true").add("message", "请先登录").o;
        }
        for (int i = 0; i < OLD_TASKS.length; i++) {
            Object[] t = OLD_TASKS[i];
            if (!t[0].equals(r.p("code"))) {
                continue;
            }
            if (doneToday(u, t) >= (Integer) t[4]) {
                return new J().add("error", "true").add("message", "今天已完成").o;
            }
            if ((Integer) t[2] == 1 && !"".equals(t[6]) && taskCreditToday(u) < Integer.parseInt((String) t[6])) {
                return new J().add("error", "true").add("message", "活跃度不够").o;
            }
            u.actionsDone.put(t[0] + ":" + day(System.currentTimeMillis()), doneToday(u, t) + 1);
            u.totalCredit += (Integer) t[3];
            u.kcoin += (Integer) t[7];
            JsonArray changed = new JsonArray();
            changed.add(userTask(u, i, (Integer) t[3], (Integer) t[7]));
            return new J().add("error", "false").add("userTaskList", changed).o;
        }
        return new J().add("error", "true").add("message", "没有这个任务").o;
    }

    /** 兑换：ruleIds 里各档的积分合计不超过可用积分时扣积分、加流量币（K 币） */
    private Object exchangeCredit(Req r) {
        User u = byAccessToken(r);
        if (u == null) {
            return new J().add("errorCode", "2").add("message", "请先登录").o;
        }
        int credit = 0;
        int coins = 0;
        for (String id : r.p("ruleIds", "").split(",")) {
            for (int[] g : GIFT_RULES) {
                if (String.valueOf(g[0]).equals(id.trim())) {
                    credit += g[1];
                    coins += g[2];
                }
            }
        }
        if (coins == 0) {
            return new J().add("errorCode", "3").add("message", "请选择兑换规则").o;
        }
        if (credit > u.totalCredit) {
            return new J().add("errorCode", "4").add("message", "积分不足").o;
        }
        u.totalCredit -= credit;
        u.kcoin += coins;
        return new J().add("errorCode", "0").add("message", "成功").add("payCredit", credit).add("giftNum", coins).o;
    }

    // ======================= 支付 =======================

    /** 阅读币商品：goodsId 为下标加一 */
    private static final int[] GOODS_COINS = {60, 300, 980};

    private Object goodsList(Req r) {
        JsonArray list = new JsonArray();
        int[] coins = GOODS_COINS;
        for (int i = 0; i < coins.length; i++) {
            list.add(new J().add("goodsId", i + 1).add("kCoinAmount", coins[i]).add("moneyAmount", coins[i] * 10 / 6)
                    .add("referenceName", coins[i] + "K币").add("payMethod", 0).o);
        }
        return ok().add("tradeTypeSwitch", new J().add("jsapi", false).add("weiXinApp", false).add("ali", true)
                .add("revenue", false).o).add("list", list).o;
    }

    /** 下单：订单串由商品与数量算出；付款由支付方（替身，答未支付）决定，这里不记为已付 */
    private Object createPayOrder(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        int goodsId = r.i("goodsId", 0);
        if (goodsId < 1 || goodsId > GOODS_COINS.length) {
            return fail(3, "商品不存在");
        }
        int coins = GOODS_COINS[goodsId - 1] * r.i("quantity", 1);
        String orderNo = String.valueOf(store.nextId());
        return ok().add("orderString", "out_trade_no=" + orderNo + "&subject=" + coins + "K币&total_amount="
                + (coins * 10 / 6) / 100.0 + "&buyer=" + u.openid).add("prepayid", orderNo)
                .add("noncestr", orderNo).add("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).o;
    }

    /** 余额支付与网关：未支付 */
    private Object unpaid(Req r) {
        return fail(9001, "支付未开通，订单未支付").o;
    }

    // ======================= 摘与专栏 =======================

    /** 摘：创建者、评语、摘录、所在专栏和所摘的文章；样式由有无评语、摘录算出 */
    private JsonObject mark(Store.Mark m, User viewer) {
        Article a = store.article(m.articleId);
        User creator = store.user(m.openid);
        Store.MarkList l = store.markList(m.listId);
        JsonArray positions = new JsonArray();
        try {
            if (!m.positions.isEmpty()) {
                positions = new com.google.gson.JsonParser().parse(m.positions).getAsJsonArray();
            }
        } catch (RuntimeException e) {
            positions = new JsonArray();
        }
        String style = (m.comment.isEmpty() ? "" : "comment_") + (positions.size() > 0 ? "positions_" : "") + "article";
        J entity = new J();
        if (a != null) {
            Group g = store.group(a.groupId);
            User author = store.user(a.authorOpenid);
            entity.add("id", a.id).add("groupId", a.groupId).add("groupName", g == null ? "" : g.groupName)
                    .add("articleType", 1).add("title", a.title).add("summary", a.summary)
                    .add("contentUrl", "http://news-api.example/api/v5/article/view.do?articleId=" + a.id)
                    .add("originalUrl", a.originalUrl).add("publishTime", String.valueOf(a.publishTime))
                    .add("firstPicUrl", "").add("sourceName", author == null ? "" : author.nickName)
                    .add("user", author == null ? null : userBrief(author, viewer));
        }
        return new J().add("markId", m.markId).add("objId", m.markId).add("objType", 0).add("style", style)
                .add("creator", creator == null ? null : userBrief(creator, viewer)).add("comment", m.comment)
                .add("positions", positions).add("comments", new JsonArray())
                .add("commentNum", a == null ? 0 : commentsOf(a.id, -1).size()).add("readNum", a == null ? 0 : a.readNum)
                .add("createTime", m.createTime).add("lastUpdateTime", m.createTime).add("status", 0).add("auditStatus", 1)
                .add("listId", m.listId).add("listName", l == null ? "" : l.listName).add("listType", l == null ? 0 : l.listType)
                .add("isStick", l != null && m.markId.equals(l.stickyMarkId)).add("entity", a == null ? null : entity.o).o;
    }

    /** 专栏的信息，permission、isSubscribe、pushSwitch 是看的人自己的 */
    private JsonObject markListInfo(Store.MarkList l, User viewer) {
        int marks = 0;
        for (Store.Mark m : store.marks) {
            marks += m.listId.equals(l.listId) ? 1 : 0;
        }
        Integer perm = viewer == null ? null : l.members.get(viewer.openid);
        User creator = store.user(l.creatorOpenid);
        return new J().add("listId", l.listId).add("objId", l.listId).add("objType", 1).add("listName", l.listName)
                .add("description", l.listProfile).add("imgUrl", l.cover).add("iconUrl", creator == null ? "" : creator.iconUrl)
                .add("nickName", creator == null ? "" : creator.nickName).add("listType", l.listType).add("isPrivate", 0)
                .add("auditStatus", 1).add("payType", l.payType).add("payPrice", l.payPrice).add("expireDate", "")
                .add("permission", perm == null ? 0 : perm).add("isSubscribe", perm == null ? 0 : 1)
                .add("pushSwitch", viewer == null ? 0 : l.push.getOrDefault(viewer.openid, 0))
                .add("markNum", marks).add("subscribeNum", l.members.size()).add("hasStick", l.stickyMarkId != null)
                .add("createTime", l.createTime).add("lastUpdateTime", l.lastUpdateTime)
                .add("creator", creator == null ? null : userBrief(creator, viewer)).o;
    }

    /** 发表一条摘：objId 为摘（转摘）或文章，否则按 url 找文章，都没有时把 articleContent 发成一篇新文章 */
    private Object addMark(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        Store.Mark from = r.p("objId") == null ? null : store.mark(r.p("objId"));
        Article a = from != null ? store.article(from.articleId) : r.p("objId") == null ? null : store.article(r.p("objId"));
        if (a == null && r.p("objId") == null && r.p("url") != null) {
            a = articleByUrl(r.p("url"));
        }
        if (a == null && r.p("objId") == null && r.p("url") == null && r.p("articleContent") != null) {
            a = new Article();
            a.id = String.valueOf(store.nextId());
            a.authorOpenid = u.openid;
            a.content = r.p("articleContent");
            a.summary = a.content.length() > 60 ? a.content.substring(0, 60) : a.content;
            a.title = a.summary;
            a.publishStatus = 0;
            a.publishTime = System.currentTimeMillis();
            store.articles.add(a);
        }
        if (a == null) {
            return fail(3, "没有找到要推荐的文章");
        }
        Store.MarkList l = r.p("listId") == null ? null : store.markList(r.p("listId"));
        if (r.p("listId") != null && (l == null || !l.members.containsKey(u.openid))) {
            return fail(4, "不能发到这个专栏");
        }
        Store.Mark m = new Store.Mark();
        m.markId = String.valueOf(store.nextId());
        m.openid = u.openid;
        m.articleId = a.id;
        m.comment = r.p("comment", "");
        try {
            m.positions = java.net.URLDecoder.decode(r.p("positions", ""), "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            m.positions = r.p("positions", "");
        }
        m.listId = l == null ? "" : l.listId;
        m.createTime = System.currentTimeMillis();
        store.marks.add(m);
        if (l != null) {
            l.lastUpdateTime = m.createTime;
        }
        return ok().add("markResult", mark(m, u)).o;
    }

    /** 链接对应的文章：原文地址相同，或是本服务的文章页 */
    private Article articleByUrl(String url) {
        Matcher id = Pattern.compile("[?&]articleId=([^&]+)").matcher(url);
        if (id.find() && store.article(id.group(1)) != null) {
            return store.article(id.group(1));
        }
        for (Article a : store.articles) {
            if (!a.originalUrl.isEmpty() && a.originalUrl.equals(url)) {
                return a;
            }
        }
        return null;
    }

    private Object getMark(Req r) {
        Store.Mark m = store.mark(r.p("markId", ""));
        if (m == null) {
            return fail(3, "内容已删除");
        }
        return ok().add("markResult", mark(m, me(r))).o;
    }

    /** 一篇文章的摘，新的在前 */
    private Object articleMarks(Req r) {
        User u = me(r);
        List<Store.Mark> found = new ArrayList<>();
        for (Store.Mark m : store.marks) {
            if (m.articleId.equals(r.p("articleId", ""))) {
                found.add(0, m);
            }
        }
        JsonArray list = new JsonArray();
        for (Store.Mark m : page(found, r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(mark(m, u));
        }
        return ok().add("list", list).o;
    }

    /** 把自己的摘移到自己加入的专栏 */
    private Object moveMark(Req r) {
        User u = store.user(r.p("openid"));
        Store.Mark m = store.mark(r.p("markId", ""));
        Store.MarkList to = store.markList(r.p("listId", ""));
        if (u == null || m == null || !m.openid.equals(u.openid)) {
            return fail(3, "只能移动自己的内容");
        }
        if (to == null || !to.members.containsKey(u.openid)) {
            return fail(4, "不能移到这个专栏");
        }
        Store.MarkList old = store.markList(m.listId);
        if (old != null && m.markId.equals(old.stickyMarkId)) {
            old.stickyMarkId = null;
        }
        m.listId = to.listId;
        to.lastUpdateTime = System.currentTimeMillis();
        return ok().o;
    }

    /** 专栏页：专栏信息、置顶的摘、其余的摘（新的在前）与成员 */
    private Object markListMarks(Req r) {
        User u = me(r);
        Store.MarkList l = store.markList(r.p("listId", ""));
        if (l == null) {
            return fail(3, "专栏不存在");
        }
        Store.Mark sticky = l.stickyMarkId == null ? null : store.mark(l.stickyMarkId);
        List<Store.Mark> found = new ArrayList<>();
        for (Store.Mark m : store.marks) {
            if (m.listId.equals(l.listId) && m != sticky) {
                found.add(0, m);
            }
        }
        JsonArray marks = new JsonArray();
        for (Store.Mark m : page(found, r.i("page", 1), r.i("pageSize", 20))) {
            marks.add(mark(m, u));
        }
        JsonArray members = new JsonArray();
        for (Map.Entry<String, Integer> e : l.members.entrySet()) {
            User x = store.user(e.getKey());
            int contribution = 0;
            for (Store.Mark m : store.marks) {
                contribution += m.listId.equals(l.listId) && m.openid.equals(x.openid) ? 1 : 0;
            }
            members.add(new J().add("openid", x.openid).add("nickName", x.nickName).add("iconUrl", x.iconUrl)
                    .add("userId", (int) x.userId).add("listId", l.listId).add("permission", e.getValue())
                    .add("pushSwitch", l.push.getOrDefault(x.openid, 0)).add("joinType", e.getValue() == 2 ? 0 : 1)
                    .add("status", 1).add("contribution", contribution).add("totalContribution", contribution)
                    .add("createTime", String.valueOf(l.createTime)).o);
        }
        return ok().add("obj", markListInfo(l, u)).add("stickyMark", sticky == null ? null : mark(sticky, u))
                .add("marks", marks).add("members", members).add("menus", new JsonArray())
                .add("timestamp", String.valueOf(System.currentTimeMillis())).o;
    }

    /** 建立（没有 listId）或由创建者修改专栏 */
    private Object updateMarkList(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        Store.MarkList l = r.p("listId") == null ? null : store.markList(r.p("listId"));
        if (r.p("listId") != null && (l == null || !l.creatorOpenid.equals(u.openid))) {
            return fail(3, "只有创建者可以修改");
        }
        String name = r.p("listName", l == null ? null : l.listName);
        if (name == null || name.trim().isEmpty()) {
            return fail(4, "名称不能为空");
        }
        if (l == null) {
            l = new Store.MarkList();
            l.listId = String.valueOf(store.nextId());
            l.creatorOpenid = u.openid;
            l.createTime = System.currentTimeMillis();
            l.members.put(u.openid, 2);
            store.markLists.add(l);
        }
        l.listName = name.trim();
        l.listProfile = r.p("listProfile", l.listProfile);
        l.cover = r.p("cover", l.cover);
        l.hasQR = r.i("hasQR", l.hasQR);
        l.canBeEditor = r.i("canBeEditor", l.canBeEditor);
        l.listType = r.i("type", l.listType);
        l.payType = r.i("payType", l.payType);
        l.payPrice = r.i("payPrice", l.payPrice);
        l.push.put(u.openid, r.i("pushSwitch", l.push.getOrDefault(u.openid, 0)));
        l.lastUpdateTime = System.currentTimeMillis();
        return ok().add("listId", l.listId).o;
    }

    private Object subscribeMarkList(Req r, boolean on) {
        User u = store.user(r.p("openid"));
        Store.MarkList l = store.markList(r.p("listId", ""));
        if (u == null || l == null) {
            return fail(3, "专栏不存在");
        }
        if (on && !l.members.containsKey(u.openid) && l.payType != 0) {
            // 收费专栏：从订阅者的阅读币里扣价格，不够时拒绝
            if (u.kcoin < l.payPrice) {
                return fail(5, "阅读币不足，请先充值");
            }
            u.kcoin -= l.payPrice;
        }
        if (on) {
            l.members.putIfAbsent(u.openid, 1);
        } else if (l.creatorOpenid.equals(u.openid)) {
            return fail(4, "创建者不能退出");
        } else {
            l.members.remove(u.openid);
            l.push.remove(u.openid);
        }
        return ok().o;
    }

    /** 创建者删除专栏，其中的摘留下、不再属于专栏 */
    private Object deleteMarkList(Req r) {
        User u = store.user(r.p("openid"));
        Store.MarkList l = store.markList(r.p("listId", ""));
        if (u == null || l == null || !l.creatorOpenid.equals(u.openid)) {
            return fail(3, "只有创建者可以删除");
        }
        for (Store.Mark m : store.marks) {
            if (m.listId.equals(l.listId)) {
                m.listId = "";
            }
        }
        store.markLists.remove(l);
        return ok().o;
    }

    /** 成员对专栏的推送开关（pushSwitch，或 type） */
    private Object markListPush(Req r) {
        User u = store.user(r.p("openid"));
        Store.MarkList l = store.markList(r.p("listId", ""));
        if (u == null || l == null || !l.members.containsKey(u.openid)) {
            return fail(3, "没有订阅这个专栏");
        }
        l.push.put(u.openid, r.i("pushSwitch", r.i("type", 0)) == 1 ? 1 : 0);
        return ok().o;
    }

    /** 创建者置顶专栏里的一条摘，markId 为空时取消置顶 */
    private Object setSticky(Req r) {
        User u = store.user(r.p("openid"));
        Store.MarkList l = store.markList(r.p("listId", ""));
        if (u == null || l == null || !l.creatorOpenid.equals(u.openid)) {
            return fail(3, "只有创建者可以置顶");
        }
        Store.Mark m = r.p("markId") == null ? null : store.mark(r.p("markId"));
        if (r.p("markId") != null && (m == null || !m.listId.equals(l.listId))) {
            return fail(4, "内容不在这个专栏里");
        }
        l.stickyMarkId = m == null ? null : m.markId;
        return ok().o;
    }

    // ======================= 链接、预览与视频 =======================

    /** 链接信息：本服务有这篇文章时给出标题与摘要（articleType 2，可摘录），另附用户能发的专栏 */
    private Object urlInfo(Req r) {
        // 发布页先把网址 URL 编码，再作为参数发来
        String url;
        try {
            url = java.net.URLDecoder.decode(r.p("url", ""), "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            url = r.p("url", "");
        }
        if (!url.matches("(?i)https?://.+")) {
            return fail(3, "链接无效");
        }
        User u = me(r);
        Article a = r.p("articleId") != null && store.article(r.p("articleId")) != null ? store.article(r.p("articleId")) : articleByUrl(url);
        JsonArray lists = new JsonArray();
        for (Store.MarkList l : store.markLists) {
            if (u != null && l.members.containsKey(u.openid)) {
                lists.add(new J().add("listId", l.listId).add("listName", l.listName).add("listType", l.listType)
                        .add("imgUrl", l.cover).o);
            }
        }
        return ok().add("dataFrom", a == null ? 0 : 1).add("title", a == null ? url : a.title)
                .add("memo", a == null ? "" : a.summary).add("articleType", a == null ? 1 : 2)
                .add("publishUrl", url).add("openId", u == null ? "" : u.openid)
                .add("lastModifed", System.currentTimeMillis()).add("marklists", lists).o;
    }

    private Object preview(Req r) {
        Article a = articleByUrl(r.p("url", ""));
        if (a == null) {
            return fail(3, "无法预览这个链接");
        }
        return ok().add("title", a.title).add("content", a.content).add("mark", a.summary).o;
    }

    /** 文章正文里的视频（video 标签的 src 与 poster） */
    private Object articleVideo(Req r) {
        Article a = store.article(r.p("articleId", ""));
        if (a == null) {
            return fail(1, "文章不存在");
        }
        JsonArray list = new JsonArray();
        Matcher v = Pattern.compile("<video[^>]*>").matcher(a.content == null ? "" : a.content);
        while (v.find()) {
            Matcher src = Pattern.compile("src=\"([^\"]*)\"").matcher(v.group());
            Matcher poster = Pattern.compile("poster=\"([^\"]*)\"").matcher(v.group());
            list.add(new J().add("videoUrl", src.find() ? src.group(1) : "").add("posterUrl", poster.find() ? poster.group(1) : "")
                    .add("shareUrl", "http://news-api.example/api/v5/article/view.do?articleId=" + a.id)
                    .add("videoTitle", a.title).add("originalUrl", a.originalUrl).o);
        }
        return ok().add("list", list).o;
    }

    /** 文章的推荐人：摘过这篇文章的用户，先摘的在前 */
    private Object articleRecommenders(Req r) {
        User viewer = me(r);
        List<User> found = new ArrayList<>();
        for (Store.Mark m : store.marks) {
            User x = store.user(m.openid);
            if (m.articleId.equals(r.p("articleId", "")) && x != null && !found.contains(x)) {
                found.add(x);
            }
        }
        JsonArray list = new JsonArray();
        for (User x : page(found, r.i("pageNo", 1), r.i("pageSize", 20))) {
            list.add(userBrief(x, viewer));
        }
        return ok().add("list", list).o;
    }

    /** 举报（complain）与报错（reportError）：记下，同一用户对同一篇只记一次 */
    private Object report(Req r, boolean error) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        String type = error ? r.p("errorTypes") : r.p("reportType");
        if (store.article(r.p("articleId", "")) == null || type == null) {
            return fail(3, "请选择原因");
        }
        for (Store.Report x : store.reports) {
            if (x.error == error && x.openid.equals(u.openid) && x.articleId.equals(r.p("articleId"))) {
                return fail(4, "已经提交过了");
            }
        }
        Store.Report rep = new Store.Report();
        rep.openid = u.openid;
        rep.articleId = r.p("articleId");
        rep.markId = r.p("markId", "");
        rep.type = type;
        rep.remark = r.p(error ? "memo" : "remark", "");
        rep.error = error;
        rep.time = System.currentTimeMillis();
        store.reports.add(rep);
        return ok().o;
    }

    /** 扔一个漂流瓶（旧版客户端接口，status 1 为扔出去了，发瓶页只认 1）：设备号与文字内容都要有 */
    private Object createBottle(Req r) {
        String device = r.p("deviceId", "");
        String content = r.p("cmtContent", r.p("mediaFile", ""));
        if (device.isEmpty() || content.isEmpty()) {
            return new J().add("status", 0).add("result", 1).add("msg", "瓶子是空的").o;
        }
        Store.Bottle b = new Store.Bottle();
        b.bottleId = (int) store.nextId();
        b.articleId = r.p("contentId", "");
        b.content = content;
        b.lastEditTime = System.currentTimeMillis();
        b.stations.add(device);
        b.words.add(content);
        store.bottles.add(b);
        return new J().add("status", 1).add("result", 0).add("bottleId", b.bottleId).o;
    }

    /** 捡一个瓶子：别的设备扔出、这台设备没到过、眼下没人拿着的；拿着它直到接力或扔回；海里没有了答 bottleId 0 */
    private Object pickUpBottle(Req r) {
        String device = r.p("deviceId", "");
        for (Store.Bottle b : store.bottles) {
            if (b.holder == null && !device.isEmpty() && !b.stations.contains(device)) {
                b.holder = device;
                return new J().add("bottleId", b.bottleId).o;
            }
        }
        return new J().add("bottleId", 0).o;
    }

    private Store.Bottle bottle(int id) {
        for (Store.Bottle b : store.bottles) {
            if (b.bottleId == id) {
                return b;
            }
        }
        return null;
    }

    /** 一个瓶子的详情：标题是所属文章的标题（没有文章时是内容），totalNum 为走过的站数 */
    private Object bottleInfo(Req r) {
        Store.Bottle b = bottle(r.i("bottleId", -1));
        if (b == null) {
            return new J().add("status", 1).add("msg", "瓶子不存在").o;
        }
        Article a = store.article(b.articleId);
        return new J().add("status", 0).add("bottleInfo", new J().add("id", b.bottleId).add("title", a == null ? b.content : a.title)
                .add("contentUrl", "http://news.example/a/" + b.articleId + ".html").add("thumbImgUrl", "")
                .add("createTime", time().format(b.lastEditTime)).add("totalNum", b.stations.size()).o).o;
    }

    /** 瓶子的漂流路线：一站一行，第几站、那台设备的用户昵称和留下的话 */
    private Object bottleRelays(Req r) {
        Store.Bottle b = bottle(r.i("bottleId", -1));
        JsonArray rows = new JsonArray();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; b != null && i < b.stations.size(); i++) {
            positions.add(i);
        }
        for (int i : page(positions, r.i("pageNo", 1), r.i("pageSize", 20))) {
            String nick = "";
            for (User u : store.users.values()) {
                if (b.stations.get(i).equals(u.deviceId)) {
                    nick = u.nickName;
                }
            }
            rows.add(new J().add("position", i + 1).add("userNickName", nick).add("userIcon", "").add("status", 1)
                    .add("cmtContent", i < b.words.size() ? b.words.get(i) : "").add("createTime", time().format(b.lastEditTime)).o);
        }
        return new J().add("Total", positions.size()).add("Rows", rows).o;
    }

    /** 接力：这台设备带着它的话成为瓶子的下一站；status 1 为扔出去了（发瓶页只认 1） */
    private Object relayBottle(Req r, String idKey) {
        Store.Bottle b = bottle(r.i(idKey, -1));
        String device = r.p("deviceId", "");
        String content = r.p("cmtContent", "");
        if (b == null || device.isEmpty() || content.isEmpty()) {
            return new J().add("status", 0).add("msg", b == null ? "瓶子不存在" : "瓶子是空的").o;
        }
        b.stations.add(device);
        b.words.add(content);
        b.lastEditTime = System.currentTimeMillis();
        b.holder = null;
        return new J().add("status", 1).add("bottleId", b.bottleId).o;
    }

    /** 提交投诉：标题、内容、联系人与联系方式都要有；答回投诉页地址 */
    private Object sendComplaint(Req r) {
        for (String key : new String[]{"title", "topic", "contactperson", "contactway"}) {
            if (r.p(key) == null) {
                return new J().add("code", 0).add("msg", "投诉信息不完整").o;
            }
        }
        Map<String, String> c = new HashMap<>(r.params);
        c.put("id", String.valueOf(store.nextId()));
        c.put("ctime", String.valueOf(System.currentTimeMillis() / 1000));
        c.put("url", "http://ts.portal.example/client/" + c.get("id") + ".html");
        store.complaints.add(c);
        return new J().add("code", 1).add("id", c.get("id")).add("url", c.get("url")).o;
    }

    private Map<String, String> complaint(String id) {
        for (Map<String, String> c : store.complaints) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private String nickOfUserId(String userId) {
        for (User u : store.users.values()) {
            if (String.valueOf(u.userId).equals(userId)) {
                return u.nickName;
            }
        }
        return "";
    }

    /** 一条投诉的详情（commentId 为投诉号） */
    private Object complaintContent(Req r) {
        Map<String, String> c = complaint(r.p("commentId", ""));
        if (c == null) {
            return new J().add("code", 0).add("msg", "投诉不存在").o;
        }
        return new J().add("code", 1).add("msg", "").add("data", new J().add("id", c.get("id")).add("title", c.get("title"))
                .add("topic", c.get("topic")).add("userid", c.getOrDefault("uid", "")).add("username", nickOfUserId(c.get("uid")))
                .add("ctime", c.get("ctime")).add("shuqiu", c.getOrDefault("require", "")).add("picture", c.getOrDefault("picture", ""))
                .add("merchantname", c.getOrDefault("merchantname", "")).add("contactway", c.get("contactway")).o).o;
    }

    /** 投诉下的评论：新的在前，从第 start 条起取 limit 条 */
    private Object complaintPosts(Req r) {
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> p : store.complaintPosts) {
            if (p.get("pid").equals(r.p("commentId", ""))) {
                all.add(0, p);
            }
        }
        int limit = Math.max(1, r.i("limit", 10));
        JsonArray posts = new JsonArray();
        for (Map<String, String> p : page(all, r.i("start", 0) / limit + 1, limit)) {
            posts.add(new J().add("id", Integer.parseInt(p.get("id"))).add("pid", Integer.parseInt(p.get("pid")))
                    .add("rid", r.i("rid", 0)).add("type", 0).add("topic", p.get("content")).add("ctime", p.get("ctime"))
                    .add("userid", p.get("uid").matches("\\d{1,9}") ? Integer.parseInt(p.get("uid")) : 0)
                    .add("username", nickOfUserId(p.get("uid"))).add("good", Integer.parseInt(p.getOrDefault("good", "0")))
                    .add("bad", Integer.parseInt(p.getOrDefault("bad", "0"))).add("userimageurl", "").o);
        }
        return new J().add("code", 1).add("msg", "").add("posts", posts).o;
    }

    /** 顶（good 1）或踩（bad 1）投诉下的一条评论：每个用户（uid）一条只算一次 */
    private Object complaintDigg(Req r) {
        Map<String, String> post = null;
        for (Map<String, String> p : store.complaintPosts) {
            if (p.get("id").equals(r.p("id", ""))) {
                post = p;
            }
        }
        if (post == null) {
            return new J().add("code", 0).add("msg", "评论不存在").o;
        }
        String voters = "," + post.getOrDefault("voters", "") + ",";
        if (voters.contains("," + r.p("uid", "") + ",")) {
            return new J().add("code", 0).add("msg", "已经评价过了").o;
        }
        post.put("voters", post.getOrDefault("voters", "") + "," + r.p("uid", ""));
        String key = r.i("bad", 0) > 0 ? "bad" : "good";
        post.put(key, String.valueOf(Integer.parseInt(post.getOrDefault(key, "0")) + 1));
        return new J().add("code", 1).add("msg", "").add("good", post.getOrDefault("good", "0")).add("bad", post.getOrDefault("bad", "0")).o;
    }

    /** 评论一条投诉（pid 为投诉号） */
    private Object complaintRepost(Req r) {
        if (complaint(r.p("pid", "")) == null) {
            return new J().add("code", 0).add("msg", "投诉不存在").o;
        }
        if (r.p("content") == null) {
            return new J().add("code", 0).add("msg", "评论不能为空").o;
        }
        Map<String, String> p = new HashMap<>();
        p.put("id", String.valueOf(store.nextId()));
        p.put("pid", r.p("pid"));
        p.put("uid", r.p("uid", ""));
        p.put("content", r.p("content"));
        p.put("ctime", String.valueOf(System.currentTimeMillis() / 1000));
        store.complaintPosts.add(p);
        return new J().add("code", 1).add("msg", "发表成功").add("id", p.get("id")).o;
    }

    /** 投诉列表：新的在前，从第 start 条起取 limit 条；username 是提交者（uid 为用户号）的昵称 */
    private Object complaints(Req r) {
        List<Map<String, String>> all = new ArrayList<>(store.complaints);
        Collections.reverse(all);
        int limit = Math.max(1, r.i("limit", 20));
        JsonArray list = new JsonArray();
        for (Map<String, String> c : page(all, r.i("start", 0) / limit + 1, limit)) {
            String name = "";
            for (User u : store.users.values()) {
                if (String.valueOf(u.userId).equals(c.get("uid"))) {
                    name = u.nickName;
                }
            }
            list.add(new J().add("id", c.get("id")).add("cid", c.getOrDefault("cid", "")).add("title", c.get("title"))
                    .add("ctime", c.get("ctime")).add("picture", c.getOrDefault("picture", "")).add("replynum", "0")
                    .add("username", name).add("shuqiu", c.getOrDefault("require", "")).add("url", c.get("url")).o);
        }
        return new J().add("code", "1").add("list", list).o;
    }

    /** 把捡到的瓶子扔回海里：这台设备离开瓶子的路线 */
    private Object dropBottle(Req r) {
        Store.Bottle b = bottle(r.i("relayId", -1));
        if (b == null) {
            return new J().add("status", 1).add("msg", "瓶子不存在").o;
        }
        int at = b.stations.lastIndexOf(r.p("deviceId", ""));
        b.holder = null;
        if (at > 0) {
            b.stations.remove(at);
            if (at < b.words.size()) {
                b.words.remove(at);
            }
        }
        return new J().add("status", 0).o;
    }

    /** 我的漂流瓶：这台设备扔出或拿到过的瓶子，最近动过的在前；标题是所属文章的标题（没有文章时是内容） */
    private Object myBottles(Req r) {
        String device = r.p("deviceId", "");
        List<Store.Bottle> mine = new ArrayList<>();
        for (Store.Bottle b : store.bottles) {
            if (b.stations.contains(device)) {
                mine.add(0, b);
            }
        }
        JsonArray rows = new JsonArray();
        for (Store.Bottle b : page(mine, r.i("pageNo", 1), r.i("pageSize", 20))) {
            Article a = store.article(b.articleId);
            rows.add(new J().add("id", b.bottleId).add("bottleId", b.bottleId).add("bottleTitle", a == null ? b.content : a.title)
                    .add("lastEditTime", time().format(b.lastEditTime)).add("totalNum", b.stations.size())
                    .add("position", b.stations.indexOf(device) + 1).add("status", 1).o);
        }
        return new J().add("Total", mine.size()).add("Rows", rows).o;
    }

    /** 旧版评论：用 accessToken 认人，评论挂在文章地址下；出错时 reviewInfo 里带 errorMsg */
    private Object addReview(Req r, boolean reply) {
        User u = byAccessToken(r);
        String content = r.p("content", "").trim();
        Comment parent = null;
        if (reply && r.p("reviewId", "").matches("\\d{1,18}")) {
            parent = store.comment(Long.parseLong(r.p("reviewId")));
        }
        String error = u == null ? "请先登录" : content.isEmpty() ? "评论不能为空"
                : reply && parent == null ? "评论不存在" : null;
        if (error != null) {
            return new J().add("reviewInfo", new J().add("errorMsg", error).o).o;
        }
        Comment c = new Comment();
        c.reviewId = store.nextId();
        c.articleId = parent != null ? parent.articleId : r.p("contentUrl", "");
        c.openid = u.openid;
        c.content = content;
        c.createTime = System.currentTimeMillis();
        c.parent = parent;
        store.comments.add(c);
        return new J().add("reviewInfo", review(c)).o;
    }

    /** 旧版文章页的评论数：按文章地址（contentUrl）发表的评论，加上按地址里的文章 id 发表的 */
    private Object reviewCount(Req r) {
        String url = r.p("contentUrl", "");
        Matcher id = Pattern.compile("(\\w+)\\.html$").matcher(url);
        String articleId = id.find() ? id.group(1) : null;
        int n = 0;
        for (Comment c : store.comments) {
            if (!url.isEmpty() && (url.equals(c.articleId) || (articleId != null && articleId.equals(c.articleId)))) {
                n++;
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(new J().add("contentUrl", url).add("reviewNum", String.valueOf(n)).o);
        return answer;
    }

    /** 旧版“我的评论”：accessToken 的用户发表过的评论，新的在前，按 pageNo、pageSize 分页；文章由地址里的 id 找 */
    private Object userReviews(Req r) {
        User u = byAccessToken(r);
        List<Comment> mine = new ArrayList<>();
        for (Comment c : store.comments) {
            if (u != null && u.openid.equals(c.openid)) {
                mine.add(c);
            }
        }
        Collections.sort(mine, (a, b) -> Long.compare(b.reviewId, a.reviewId));
        JsonArray rows = new JsonArray();
        for (Comment c : page(mine, r.i("pageNo", 1), r.i("pageSize", 10))) {
            Matcher id = Pattern.compile("(\\w+)\\.html$").matcher(c.articleId);
            Article a = store.article(id.find() ? id.group(1) : c.articleId);
            Group g = a == null ? null : store.group(a.groupId);
            rows.add(new J().add("contentTitle", a == null ? "" : a.title).add("contentUrl", c.articleId)
                    .add("contentId", a == null ? "" : a.id).add("createTime", time().format(c.createTime))
                    .add("reviewContent", c.content).add("sourceName", g == null ? "" : g.groupName).o);
        }
        return new J().add("rows", rows).o;
    }

    private JsonObject review(Comment c) {
        User u = store.user(c.openid);
        J j = new J().add("reviewId", String.valueOf(c.reviewId)).add("reviewContent", c.content)
                .add("userNickName", u == null ? "" : u.nickName).add("userIconUrl", u == null ? "" : u.iconUrl)
                .add("createTime", time().format(c.createTime)).add("userLocation", "")
                .add("supportNum", String.valueOf(c.supporters.size())).add("againstNum", String.valueOf(c.againsters.size()));
        Article a = store.article(c.articleId);
        j.add("contentUrl", c.articleId).add("contentTitle", a == null ? "" : a.title);
        if (c.parent != null) {
            j.add("parent", review(c.parent));
        }
        return j.o;
    }

    /** 旧版评论的顶（type 1）与踩（type 2）：每个用户（accessToken，没有时按设备）一条评论只算一次 */
    private Object voteReview(Req r) {
        Comment c = r.p("reviewId", "").matches("\\d{1,18}") ? store.comment(Long.parseLong(r.p("reviewId"))) : null;
        if (c == null) {
            return new J().add("result", 1).add("msg", "评论不存在").o;
        }
        User u = byAccessToken(r);
        String voter = u != null ? u.openid : "device:" + r.p("userSerialNumber", "");
        if (c.supporters.contains(voter) || c.againsters.contains(voter)) {
            return new J().add("result", 2).add("msg", "已经评价过了").o;
        }
        (r.i("type", 1) == 2 ? c.againsters : c.supporters).add(voter);
        return new J().add("result", 0).add("supportNum", c.supporters.size()).add("againstNum", c.againsters.size()).o;
    }

    /** 回复我的：别人回复用户（userId）的评论，新的在前，只取最近 days 天的 */
    private Object replyList(Req r) {
        User me = r.p("userId", "").matches("\\d{1,18}") ? store.userById(Long.parseLong(r.p("userId"))) : null;
        long since = System.currentTimeMillis() - r.i("days", 90) * 86400000L;
        List<Comment> all = new ArrayList<>();
        for (Comment c : store.comments) {
            if (me != null && c.parent != null && me.openid.equals(c.parent.openid) && c.createTime >= since) {
                all.add(0, c);
            }
        }
        int pageNo = Math.max(1, r.i("pageNo", 1));
        int pageSize = Math.max(1, r.i("pageSize", 10));
        JsonArray list = new JsonArray();
        for (Comment c : page(all, pageNo, pageSize)) {
            list.add(review(c));
        }
        int next = pageNo * pageSize < all.size() ? pageNo + 1 : pageNo;
        return new J().add("pageTurn", new J().add("currentPage", pageNo).add("nextPage", next).o).add("list", list).o;
    }

    /** 一篇文章（contentUrl）的评论：order 为 hot 时赞多的在前，否则新的在前；最后一页 nextPage 等于 currentPage */
    private Object reviewList(Req r) {
        List<Comment> all = commentsOf(r.p("contentUrl", ""), -1);
        Collections.reverse(all);
        if ("hot".equals(r.p("order"))) {
            all.sort((x, y) -> y.supporters.size() - x.supporters.size());
        }
        int pageNo = Math.max(1, r.i("pageNo", 1));
        int pageSize = Math.max(1, r.i("pageSize", 10));
        JsonArray list = new JsonArray();
        for (Comment c : page(all, pageNo, pageSize)) {
            list.add(review(c));
        }
        int next = pageNo * pageSize < all.size() ? pageNo + 1 : pageNo;
        return new J().add("pageTurn", new J().add("currentPage", pageNo).add("nextPage", next).o).add("list", list).o;
    }

    /** 赞（type 1）或踩（type 2）一条评论，每人一次 */
    private Object voteComment(Req r) {
        User u = store.user(r.p("openid"));
        Comment c = r.p("reviewId", "").matches("\\d{1,18}") ? store.comment(Long.parseLong(r.p("reviewId"))) : null;
        if (u == null || c == null) {
            return fail(3, "评论不存在");
        }
        if (c.supporters.contains(u.openid) || c.againsters.contains(u.openid)) {
            return fail(4, "已经评价过了");
        }
        (r.i("type", 1) == 2 ? c.againsters : c.supporters).add(u.openid);
        return ok().o;
    }

    // ======================= 专题 =======================

    /** 往期专题：新的一期在前 */
    private Object pastSpecials(Req r) {
        List<Store.Special> all = new ArrayList<>(store.specials);
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (Store.Special sp : page(all, r.i("pageNo", 1), r.i("pageSize", 10))) {
            list.add(new J().add("id", sp.specialId).add("title", sp.title).o);
        }
        return ok().add("list", list).o;
    }

    /** 一期专题里已发布的文章，按编入的顺序 */
    private Object specialArticles(Req r) {
        Store.Special found = null;
        for (Store.Special sp : store.specials) {
            if (sp.specialId == r.i("specialId", -1)) {
                found = sp;
            }
        }
        if (found == null) {
            return fail(1, "没有这个专题");
        }
        JsonArray list = new JsonArray();
        for (String id : found.articleIds) {
            Article a = store.article(id);
            if (a != null && a.publishStatus == 0) {
                list.add(article(a, me(r)));
            }
        }
        return ok().add("title", found.title).add("total", list.size()).add("list", list).o;
    }

    // ======================= 黑板报审核 =======================

    /** 管理员审核投稿（status 1 通过，2 拒绝）；已审过的保持原结果；oldAuditStatus 为审核后的结果 */
    private Object auditTopicArticle(Req r) {
        User u = store.user(r.p("openid"));
        Store.Topic t = store.topic(r.p("tpId", ""));
        Article a = store.article(r.p("articleId", ""));
        if (u == null || t == null || a == null) {
            return fail(3, "投稿不存在");
        }
        Integer perm = t.members.get(u.openid);
        if (perm == null || perm == 2) {
            return fail(4, "只有管理员可以审核");
        }
        int status = r.i("status", 0);
        if (status != 1 && status != 2) {
            return fail(5, "审核结果有误");
        }
        Integer done = t.audits.putIfAbsent(a.id, status);
        int result = done == null ? status : done;
        if (result == 1 && !t.articleIds.contains(a.id)) {
            t.articleIds.add(a.id);
        } else if (result == 2) {
            t.articleIds.remove(a.id);
        }
        return ok().add("oldAuditStatus", result).o;
    }

    // ======================= 关系：备注、推送、特别关注、批量关注 =======================

    /** 给关注的人设备注名（remark 为空时去掉） */
    private Object updateRelation(Req r) {
        User u = store.user(r.p("openid"));
        User target = store.user(r.p("targetOpenid"));
        if (u == null || target == null || !u.follows.contains(target.openid)) {
            return fail(3, "还没有关注这个用户");
        }
        String remark = r.p("remark", r.p("remarkName"));
        if (remark == null) {
            u.remarks.remove(target.openid);
        } else {
            u.remarks.put(target.openid, remark);
        }
        return ok().o;
    }

    /** 备注名列表；checksum 与客户端的相同时不带列表 */
    private Object concernRemarks(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : u.remarks.entrySet()) {
            if (u.follows.contains(e.getKey())) {
                list.add(new J().add("openid", e.getKey()).add("remarkName", e.getValue()).o);
            }
        }
        String checksum = Integer.toHexString(list.toString().hashCode());
        J j = ok().add("checksum", checksum);
        if (!checksum.equals(r.p("checksum"))) {
            j.add("list", list);
        }
        return j.o;
    }

    private Object relationPush(Req r) {
        User u = store.user(r.p("openid"));
        User target = store.user(r.p("targetOpenid"));
        if (u == null || target == null || !u.follows.contains(target.openid)) {
            return fail(3, "还没有关注这个用户");
        }
        u.relationPush.put(target.openid, r.i("pushSwitch", 0) == 1 ? 1 : 0);
        return ok().o;
    }

    /** 特别关注（status 1）或取消（status 0）；只能特别关注已关注的人 */
    private Object specialFollow(Req r) {
        User u = store.user(r.p("openid"));
        User target = store.user(r.p("targetOpenid"));
        if (u == null || target == null || !u.follows.contains(target.openid)) {
            return fail(3, "请先关注这个用户");
        }
        if (r.i("status", 1) == 1) {
            u.specialFollows.add(target.openid);
        } else {
            u.specialFollows.remove(target.openid);
        }
        return ok().o;
    }

    /** 首页关注列表：关注的人（itemType 2，带其专栏）和订阅的别人的专栏（itemType 1） */
    private Object homeFollowList(Req r) {
        User u = me(r);
        if (u == null) { // 未登录：空列表，页面显示去发现的入口
            return ok().add("totalCount", 0).add("notFollowCount", authorsNotFollowed(null).size()).add("list", new JsonArray()).o;
        }
        List<JsonObject> items = new ArrayList<>();
        for (String openid : u.follows) {
            User x = store.user(openid);
            JsonArray lists = new JsonArray();
            for (Store.MarkList l : store.markLists) {
                if (l.creatorOpenid.equals(openid)) {
                    JsonObject o = markListInfo(l, u);
                    o.addProperty("pushSwitch", u.relationPush.getOrDefault(openid, 0));
                    lists.add(o);
                }
            }
            if (lists.size() == 0) {
                lists.add(new J().add("listId", "").add("listName", "").add("pushSwitch", u.relationPush.getOrDefault(openid, 0)).o);
            }
            items.add(new J().add("itemId", x.userId).add("itemType", 2).add("itemName", x.nickName).add("imgUrl", x.iconUrl)
                    .add("obj", userBrief(x, u)).add("list", lists).o);
        }
        for (Store.MarkList l : store.markLists) {
            if (l.members.containsKey(u.openid) && !l.creatorOpenid.equals(u.openid) && !u.follows.contains(l.creatorOpenid)) {
                JsonArray lists = new JsonArray();
                lists.add(markListInfo(l, u));
                items.add(new J().add("itemId", Long.parseLong(l.listId)).add("itemType", 1).add("itemName", l.listName)
                        .add("imgUrl", l.cover).add("list", lists).o);
            }
        }
        long lastId = Long.parseLong(r.p("lastId", "0"));
        int from = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).get("itemId").getAsLong() == lastId) {
                from = i + 1;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : items.subList(from, Math.min(items.size(), from + 20))) {
            list.add(o);
        }
        return ok().add("totalCount", u.follows.size()).add("notFollowCount", authorsNotFollowed(u).size())
                .add("list", list).o;
    }

    /** 推荐关注：还没关注的作者和全部分组，randUser/randGroup 为这一批的起点，应答给出下一批的 */
    private Object recommendFollowList(Req r) {
        User u = me(r);
        List<User> authors = authorsNotFollowed(u);
        int randUser = authors.isEmpty() ? 0 : r.i("randUser", 0) % authors.size();
        int randGroup = store.groups.isEmpty() ? 0 : r.i("randGroup", 0) % store.groups.size();
        JsonArray users = new JsonArray();
        for (int i = 0; i < Math.min(6, authors.size()); i++) {
            users.add(userBrief(authors.get((randUser + i) % authors.size()), u));
        }
        JsonArray groups = new JsonArray();
        for (int i = 0; i < Math.min(6, store.groups.size()); i++) {
            groups.add(group(store.groups.get((randGroup + i) % store.groups.size()), u));
        }
        return ok().add("randUser", randUser + users.size()).add("randGroup", randGroup + groups.size())
                .add("users", users).add("groups", groups).o;
    }

    /** 批量关注：openids 与 groupIds 以逗号分隔 */
    private Object followBatch(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        List<User> targets = new ArrayList<>();
        for (String id : r.p("openids", "").split(",")) {
            if (!id.trim().isEmpty()) {
                User x = store.user(id.trim());
                if (x == null || x == u) {
                    return fail(3, "用户不存在");
                }
                targets.add(x);
            }
        }
        List<Integer> groups = new ArrayList<>();
        for (String id : r.p("groupIds", "").split(",")) {
            if (!id.trim().isEmpty()) {
                Group g = id.trim().matches("\\d+") ? store.group(Integer.parseInt(id.trim())) : null;
                if (g == null) {
                    return fail(4, "没有这个分组：" + id);
                }
                groups.add(g.groupId);
            }
        }
        if (targets.isEmpty() && groups.isEmpty()) {
            return fail(5, "请至少选择一项");
        }
        for (User x : targets) {
            if (u.follows.add(x.openid)) {
                Store.Follow f = new Store.Follow();
                f.openid = u.openid;
                f.targetOpenid = x.openid;
                f.time = System.currentTimeMillis();
                store.followLog.add(f);
            }
        }
        u.groups.addAll(groups);
        reward(u);
        return ok().o;
    }

    /** 名人页：这个用户和他发布的文章，新的在前 */
    private Object famousArticles(Req r) {
        User viewer = me(r);
        User x = store.user(r.p("otherOpenid"));
        if (x == null) {
            return fail(3, "用户不存在");
        }
        List<Article> found = new ArrayList<>();
        for (Article a : published()) {
            if (a.authorOpenid.equals(x.openid)) {
                found.add(a);
            }
        }
        int pageNo = r.i("pageNo", 1);
        int pageSize = r.i("pageSize", 20);
        JsonArray list = new JsonArray();
        for (Article a : page(found, pageNo, pageSize)) {
            list.add(article(a, viewer));
        }
        return ok().add("total", found.size()).add("pageNo", pageNo).add("pageSize", pageSize)
                .add("pageCount", (found.size() + pageSize - 1) / Math.max(1, pageSize)).add("user", userBrief(x, viewer))
                .add("list", list).o;
    }

    /** 用户排行：按粉丝数，再按发布的文章数；currentUser 是看的人自己 */
    private Object ranking(Req r) {
        User viewer = store.user(r.p("openid"));
        Map<String, Integer> articles = new HashMap<>();
        for (Article a : published()) {
            articles.merge(a.authorOpenid, 1, Integer::sum);
        }
        List<User> found = new ArrayList<>(store.users.values());
        Collections.sort(found, (a, b) -> store.fansOf(b.openid) != store.fansOf(a.openid)
                ? store.fansOf(b.openid) - store.fansOf(a.openid)
                : articles.getOrDefault(b.openid, 0) - articles.getOrDefault(a.openid, 0));
        JsonArray users = new JsonArray();
        for (User x : page(found, r.i("pageNo", 1), 20)) {
            users.add(userBrief(x, viewer));
        }
        return ok().add("helpTips", "按粉丝数排名，粉丝数相同时按发布的文章数").add("users", users)
                .add("currentUser", viewer == null ? null : userBrief(viewer, viewer)).o;
    }

    // ======================= 手机号与验证码（替身） =======================

    /** 验证码：只检查手机号的格式，不发短信 */
    private Object sendCode(Req r) {
        if (!r.p("phone", "").matches("1\\d{10}")) {
            return fail(3, "手机号格式不正确");
        }
        return ok().add("msg", "验证码已发送").o;
    }

    /** 绑定手机号：别人已绑定的号码不能再绑 */
    private Object setPhone(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        if (!r.p("phone", "").matches("1\\d{10}") || r.p("verifyCode") == null) {
            return fail(3, "手机号或验证码不正确");
        }
        for (User x : store.users.values()) {
            if (x != u && r.p("phone").equals(x.phone)) {
                return fail(4, "该手机号已绑定其他账号");
            }
        }
        u.phone = r.p("phone");
        return ok().o;
    }

    // ======================= 收益、红包、提现账号 =======================

    /** 近七天的收益与阅读量（自己文章被读的次数），新的在前 */
    private Object incomePv(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        long today = dayStart(System.currentTimeMillis());
        JsonArray items = new JsonArray();
        for (int d = 0; d < 7; d++) {
            long day = dayStart(today - d * 86400000L + 3600000L);
            int pv = 0;
            for (User reader : store.users.values()) {
                for (Object[] read : reader.reads) {
                    Article a = store.article((String) read[0]);
                    pv += a != null && a.authorOpenid.equals(u.openid) && dayStart((Long) read[1]) == day ? 1 : 0;
                }
            }
            items.add(new J().add("distDate", day).add("amount", 0).add("incomeAmount", 0)
                    .add("awardAmount", incomeOfDay(u, day)).add("pageview", pv).add("multiple", 1).o);
        }
        return ok().add("items", items).o;
    }

    /** 领取私信里的红包：发给自己、未领过的，金额记入收益 */
    private Object receiveRedPacket(Req r) {
        User u = store.user(r.p("openid"));
        for (Store.Message m : store.messages) {
            if (u != null && m.messageId == r.i("msgId", -1) && m.toOpenid.equals(u.openid)) {
                if (m.amount <= 0) {
                    return fail(4, "这不是红包");
                }
                if (m.received) {
                    return fail(5, "红包已领取");
                }
                m.received = true;
                u.revenue += m.amount;
                u.totalRevenue += m.amount;
                Store.Income in = new Store.Income();
                in.openid = u.openid;
                in.title = "红包";
                in.amount = m.amount;
                in.time = System.currentTimeMillis();
                store.incomes.add(in);
                return ok().o;
            }
        }
        return fail(3, "红包不存在");
    }

    /** 银行卡号：16 到 19 位数字；按卡号前六位认出的银行可以提现，其他银行的卡答不支持并说明 */
    private Object bankCardInfo(Req r) {
        String card = r.p("cardNo", "").replace(" ", "");
        if (!card.matches("\\d{16,19}")) {
            return fail(3, "银行卡号有误");
        }
        String[][] banks = {{"622588", "招商银行"}, {"621483", "招商银行"}, {"622202", "中国工商银行"},
                {"621700", "中国建设银行"}, {"622848", "中国农业银行"}, {"621661", "中国银行"}};
        for (String[] b : banks) {
            if (card.startsWith(b[0])) {
                return ok().add("isCMB", b[1].equals("招商银行") ? 1 : 0).add("isSupport", 1)
                        .add("bankInfo", new J().add("bankName", b[1]).add("cardType", 1).add("cardBrand", "借记卡").o).o;
            }
        }
        return ok().add("msg", "暂不支持该银行的银行卡提现").add("isCMB", 0).add("isSupport", 0).o;
    }

    /** 设置默认提现账号（wdAccountId），或去掉默认（cleanDefault） */
    private Object defaultWdAccount(Req r, boolean set) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        Store.WdAccount chosen = null;
        for (Store.WdAccount a : store.wdAccounts) {
            if (a.openid.equals(u.openid) && a.wdAccountId.equals(r.p("wdAccountId"))) {
                chosen = a;
            }
        }
        if (set && chosen == null) {
            return fail(3, "提现账号不存在");
        }
        for (Store.WdAccount a : store.wdAccounts) {
            if (a.openid.equals(u.openid) && (set || chosen == null || a == chosen)) {
                a.isDefault = set && a == chosen ? 1 : 0;
            }
        }
        return ok().o;
    }

    // ======================= 私信与通讯录 =======================

    /** 删除与 targetOpenid 的整个对话 */
    private Object deleteDialogue(Req r) {
        User u = store.user(r.p("openid"));
        String other = r.p("targetOpenid", r.p("fromOpenid"));
        if (u == null || other == null) {
            return fail(3, "对话不存在");
        }
        boolean removed = store.messages.removeIf(m -> (m.fromOpenid.equals(u.openid) && m.toOpenid.equals(other))
                || (m.fromOpenid.equals(other) && m.toOpenid.equals(u.openid)));
        return removed ? ok().o : fail(3, "对话不存在").o;
    }

    /** 把发给我的私信（messageId 一条，或 fromOpenid 的全部）记为已读 */
    private Object readMessages(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        int n = 0;
        for (Store.Message m : store.messages) {
            if (m.toOpenid.equals(u.openid) && (m.messageId == r.i("messageId", -1) || m.fromOpenid.equals(r.p("fromOpenid")))) {
                m.read = true;
                n++;
            }
        }
        return ok().add("count", n).o;
    }

    /** 上传通讯录：contacts 为 JSON 数组（phone、name） */
    private Object uploadContacts(Req r) {
        User u = store.user(r.p("openid"));
        if (u == null) {
            return fail(2, "请先登录");
        }
        try {
            for (JsonElement e : new com.google.gson.JsonParser().parse(r.p("contacts", "[]")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                u.contacts.put(c.get("phone").getAsString(), c.has("name") ? c.get("name").getAsString() : "");
            }
        } catch (RuntimeException e) {
            return fail(3, "通讯录格式不对");
        }
        return ok().add("count", u.contacts.size()).o;
    }

    // ======================= 工具 =======================

    /** 请求的用户：openid 对应的用户（没见过的 openid 记为新用户），没有 openid 时按设备号找或建 */
    private User me(Req r) {
        String openid = r.p("openid");
        if (openid != null) {
            User u = store.user(openid);
            if (u == null) {
                u = store.newUser(r.p("deviceId"));
                store.users.remove(u.openid);
                u.openid = openid;
                store.users.put(openid, u);
            }
            return u;
        }
        String device = r.p("deviceId");
        if (device == null) {
            return null;
        }
        User u = store.userBy(device, null, null);
        return u != null ? u : store.newUser(device);
    }

    private static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static SimpleDateFormat time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    private static J ok() {
        return new J().add("ret", 0).add("msg", "成功");
    }

    private static J fail(int ret, String msg) {
        return new J().add("ret", ret).add("msg", msg);
    }

    /** 小的 JSON 对象构造器 */
    static final class J {
        final JsonObject o = new JsonObject();

        J add(String key, Object value) {
            if (value == null) {
                o.add(key, null);
            } else if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.add(key, new JsonPrimitive((Number) value));
            } else if (value instanceof Boolean) {
                o.add(key, new JsonPrimitive((Boolean) value));
            } else {
                o.add(key, new JsonPrimitive(value.toString()));
            }
            return this;
        }
    }
}
