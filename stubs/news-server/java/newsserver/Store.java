package newsserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新闻服务端替身的数据：全部在内存里，进程结束即消失。开始时只有几个频道（分组）、旧版客户端的栏目
 * 和编辑发的几篇文章；用户、文章、评论、关注、订阅、提现记录都由请求写入。
 */
public final class Store {

    public static final class User {
        public long userId;
        /** 旧版收藏：文章 id 到收藏号（favId），按收藏的先后 */
        public final Map<String, Long> favs = new LinkedHashMap<>();
        public String openid;
        public String deviceId;
        public String phone;
        public String outerOpenid;
        public String nickName;
        public String iconUrl = "";
        public String sex = "";
        public String age = "";
        public String signature = "";
        /** 资料页其他各项（infoType 到 infoValue，如 occupation、edu、job） */
        public final Map<String, String> info = new LinkedHashMap<>();
        public String kjToken;
        public String pushOpenId;
        public int kcoin;
        public int totalCredit;
        /** 可提现收益，单位分 */
        public int revenue;
        public int totalRevenue;
        public int identityStatus;
        public String realname;
        public String identityNum;
        /** 填过的邀请码所属的用户（邀请人 openid） */
        public String invitedBy;
        /** 审核未通过的原因（identityStatus 为 3 时） */
        public String identityRemark = "";
        /** 收藏的文章 id，新收藏的在后 */
        public final List<String> stored = new ArrayList<>();
        /** 阅读记录：文章 id 与阅读时间 */
        public final List<Object[]> reads = new ArrayList<>();
        public final Set<String> follows = new LinkedHashSet<>();
        /** 已领过奖励的任务，"任务代码:日期" */
        public final Set<String> rewarded = new LinkedHashSet<>();
        /** 已得过积分的动作，"动作:对象" */
        public final Set<String> scored = new LinkedHashSet<>();
        public final Set<Integer> groups = new LinkedHashSet<>();
        /** 给关注的人设的备注名、对他的推送开关（openid 为键），特别关注的人 */
        public final Map<String, String> remarks = new LinkedHashMap<>();
        public final Map<String, Integer> relationPush = new LinkedHashMap<>();
        public final Set<String> specialFollows = new LinkedHashSet<>();
        /** 上传的通讯录：手机号到名字 */
        public final Map<String, String> contacts = new LinkedHashMap<>();
        /** 旧版任务中心：某天做某个动作的次数，"动作码:日期" 为键 */
        public final Map<String, Integer> actionsDone = new LinkedHashMap<>();
    }

    /** 摘：用户对一篇文章的推荐（评语、摘录的段落），可放进一个专栏 */
    public static final class Mark {
        public String markId;
        public String openid;
        public String articleId;
        public String comment = "";
        /** 摘录位置，JSON 数组（ArticleMarkPosition） */
        public String positions = "";
        public String listId = "";
        public long createTime;
    }

    /** 专栏：members 为成员到权限（2 创建者，1 订阅者），push 为成员的推送开关 */
    public static final class MarkList {
        public String listId;
        public String creatorOpenid;
        public String listName;
        public String listProfile = "";
        public String cover = "";
        public int listType;
        public int hasQR;
        public int canBeEditor;
        /** 收费方式（0 免费，1 按月，2 按年，3 永久）与价格（阅读币） */
        public int payType;
        public int payPrice;
        public String stickyMarkId;
        public long createTime;
        public long lastUpdateTime;
        public final Map<String, Integer> members = new LinkedHashMap<>();
        public final Map<String, Integer> push = new LinkedHashMap<>();
    }

    /** 举报或报错：文章（或摘）、用户、类型与说明 */
    public static final class Report {
        public String openid;
        public String articleId;
        public String markId;
        public String type;
        public String remark;
        public boolean error;
        public long time;
    }

    /** 漂流瓶：扔出它的设备、所属文章与内容；stations 是依次拿到它的设备（第 1 站是扔出的） */
    public static final class Bottle {
        public int bottleId;
        public String articleId;
        public String content;
        public long lastEditTime;
        public final List<String> stations = new ArrayList<>();
        /** 每一站留下的话，与 stations 同序 */
        public final List<String> words = new ArrayList<>();
        /** 捡到它、还没接力或扔回的设备；null 时它在海里 */
        public String holder;
    }

    public static final class Group {
        public int groupId;
        public String groupCode;
        public String groupName;
        /** 旧版客户端的栏目号（listIds）与地区号（regionId） */
        public String listIds;
        public int regionId;
        /** 听新闻（地区 1840）的条目：1 是一篇文章（listIds 为文章号），0 是栏目；本地栏目所在城市与经纬度 */
        public int listType;
        public String city;
        public double latitude;
        public double longitude;
    }

    /** 旧版订阅的媒体：parentId 为 0 的是分类，其余是分类下可订阅的媒体 */
    public static final class Press {
        public int id;
        public int parentId;
        public String title;
        public String listIds = "";
        public String summary = "";
    }

    /** 用户订阅的一个媒体：subscribeId 是服务端给的订阅号 */
    public static final class PressSubscription {
        public int subscribeId;
        public long userId;
        public int pressId;
        public String deviceId;
    }

    /** 专题：编辑选出的一组文章 */
    public static final class Special {
        public int specialId;
        public String title;
        public final List<String> articleIds = new ArrayList<>();
    }

    public static final class Article {
        public String id;
        public int groupId;
        public String authorOpenid;
        public String title;
        public String content;
        public String summary;
        public String originalUrl = "";
        public int isOriginal;
        /** 3 已发布，0 草稿 */
        public int publishStatus;
        public long publishTime;
        public int readNum;
    }

    public static final class Comment {
        public long reviewId;
        public String articleId;
        public int objType;
        public String openid;
        public String content;
        public long createTime;
        public Comment parent;
        /** 赞（type 1）与踩（type 2）过的用户 */
        public final Set<String> supporters = new LinkedHashSet<>();
        public final Set<String> againsters = new LinkedHashSet<>();
    }

    public static final class Follow {
        public String openid;
        public String targetOpenid;
        public long time;
    }

    /** 黑板报（话题）：members 为订阅者到权限（0 创建者，1 管理员，2 成员） */
    public static final class Topic {
        public String tpid;
        public String createOpenid;
        public String topicName;
        public String introduce = "";
        public String logoUrl = "";
        public String subscriberName = "";
        public int submitPerm;
        public long lastUpdateTime;
        public final Map<String, Integer> members = new LinkedHashMap<>();
        public final List<String> articleIds = new ArrayList<>();
        /** 管理员审核过的投稿：文章 id 到结果（1 通过，2 拒绝） */
        public final Map<String, Integer> audits = new LinkedHashMap<>();
    }

    /** 私信 */
    public static final class Message {
        public int messageId;
        public String fromOpenid;
        public String toOpenid;
        public String text;
        public long createTime;
        /** 红包金额（分，0 为普通私信）与是否已领取；已读标记 */
        public int amount;
        public boolean received;
        public boolean read;
        /** 系统消息的动作（如 identity_fail，点击打开的页面）；私信为 null */
        public String action;
    }

    /** 一笔收益（完成任务的奖励），单位分 */
    public static final class Income {
        public String openid;
        public String title;
        public int amount;
        public long time;
    }

    public static final class Withdraw {
        public int orderId;
        public String openid;
        public int amount;
        public int accountType;
        public String accountName;
        public String account;
        public int orderStatus;
        public long createTime;
    }

    /** 用户保存的提现账号：每种类型（1 支付宝，2 银行卡）一个，最后保存的是默认账号 */
    public static final class WdAccount {
        public String wdAccountId;
        public String openid;
        public int wdAccountType;
        public String wdAccount;
        public String wdAccountName;
        public String bank;
        public int isDefault;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    /** 专题，旧的在前 */
    public final List<Special> specials = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Withdraw> withdrawals = new ArrayList<>();
    public final List<WdAccount> wdAccounts = new ArrayList<>();
    public final List<Income> incomes = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Topic> topics = new ArrayList<>();
    public final List<Mark> marks = new ArrayList<>();
    public final List<MarkList> markLists = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Bottle> bottles = new ArrayList<>();
    /** 提过意见的用户名，先提的在前（致谢名单） */
    public final Set<String> thanked = new LinkedHashSet<>();
    /** 投诉（旧版投诉平台）：每条是提交时的参数，加上 id 与 ctime */
    public final List<Map<String, String>> complaints = new ArrayList<>();
    /** 投诉下的评论（pid 为投诉号） */
    public final List<Map<String, String>> complaintPosts = new ArrayList<>();
    /** 推送订阅："发布号:设备号" 到推送 openId */
    public final Map<String, String> pushSubscriptions = new LinkedHashMap<>();
    /** 客户端套件（ClientCCGService）通知过期的 token */
    public final Set<String> expiredTokens = new LinkedHashSet<>();
    /** 客户端上报的统计日志条数 */
    public int analyticsLogs;
    /** 客户端上报的用户动作（optType） */
    public final List<String> userActions = new ArrayList<>();
    /** 关注动作的记录（任务按当天的关注数计算） */
    public final List<Follow> followLog = new ArrayList<>();
    public final long startTime = System.currentTimeMillis();
    /** 编辑放上的启动画面：文件名到图片（单色 SVG） */
    public final Map<String, String> splashs = new LinkedHashMap<>();
    /** 订阅中心（地区 1518）可订阅的栏目，不在 groups 的分组列表里 */
    public final List<Group> subscribeColumns = new ArrayList<>();
    /** 已提交过邀请码的设备 */
    public final Set<String> inviteDevices = new LinkedHashSet<>();
    /** 旧版订阅的媒体分类与媒体，及用户的订阅 */
    public final List<Press> presses = new ArrayList<>();
    public final List<PressSubscription> pressSubscriptions = new ArrayList<>();
    /** 旧版客户端的“曝光”栏目（100178c）：不在分组列表里，它的文章也只在这个栏目的列表里，新的在前 */
    public final Group exposure = new Group();
    public final List<Article> exposureArticles = new ArrayList<>();
    /** 旧版客户端另有的栏目：图片（地区 1506）、听新闻（1840）、本地（1507，按所在城市）；不在 groups 的分组列表里 */
    public final List<Group> oldClientColumns = new ArrayList<>();
    /** 图片栏目与本地栏目的文章，不在 articles 里 */
    public final List<Article> oldClientArticles = new ArrayList<>();
    /** 读者 QQ 群（俱乐部页的“加群”）：号码、加群 key、群名、状态（0 已满，1 普通，2 默认组） */
    public final List<String[]> qqGroups = new ArrayList<>();
    private long nextId = 1000;

    Store() {
        String[][] seed = {{"headline", "头条"}, {"tech", "科技"}, {"sports", "体育"}, {"finance", "财经"}};
        User editor = newUser("editor");
        splashs.put("splash_red.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"720\" height=\"1280\"><rect width=\"720\" height=\"1280\" fill=\"#d81e06\"/></svg>");
        splashs.put("splash_blue.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"720\" height=\"1280\"><rect width=\"720\" height=\"1280\" fill=\"#1e6fd8\"/></svg>");
        editor.nickName = "看荐编辑";
        for (int i = 0; i < seed.length; i++) {
            Group g = new Group();
            g.groupId = i + 1;
            g.groupCode = seed[i][0];
            g.groupName = seed[i][1];
            g.listIds = String.valueOf(101 + i);
            g.regionId = 1505;
            groups.add(g);
            for (int n = 1; n <= 3; n++) {
                Article a = new Article();
                a.id = String.valueOf(nextId());
                a.groupId = g.groupId;
                a.authorOpenid = editor.openid;
                a.title = g.groupName + "新闻 " + n;
                a.content = "<p>" + a.title + "</p>";
                a.summary = a.title;
                a.publishStatus = 0;
                a.publishTime = System.currentTimeMillis() - (seed.length * 3 - i * 3 - n) * 60000L;
                articles.add(a);
            }
        }
        String[][] subs = {{"auto", "汽车", "121"}, {"travel", "旅游", "122"}, {"tech", "科技", "102"}};
        for (String[] sc : subs) {
            Group g = new Group();
            g.groupCode = sc[0];
            g.groupName = sc[1];
            g.listIds = sc[2];
            g.regionId = 1518;
            subscribeColumns.add(g);
        }
        String[][] press = {{"301", "0", "报纸", ""}, {"302", "0", "杂志", ""}, {"311", "301", "城市晨报", "131"},
                {"312", "301", "城市晚报", "132"}, {"321", "302", "科技周刊", "133"}};
        for (String[] pr : press) {
            Press x = new Press();
            x.id = Integer.parseInt(pr[0]);
            x.parentId = Integer.parseInt(pr[1]);
            x.title = pr[2];
            x.listIds = pr[3];
            x.summary = x.parentId == 0 ? "" : x.title + "每日要闻";
            presses.add(x);
        }
        // 两期专题：第一期收各分组的第一篇，第二期收头条与科技的第二篇
        String[] specialTitles = {"四方速览", "头条与科技"};
        for (int i = 0; i < specialTitles.length; i++) {
            Special sp = new Special();
            sp.specialId = 201 + i;
            sp.title = specialTitles[i];
            for (int gi = 0; gi < (i == 0 ? seed.length : 2); gi++) {
                sp.articleIds.add(articles.get(gi * 3 + i).id);
            }
            specials.add(sp);
        }
        exposure.groupId = 178;
        exposure.groupCode = "exposure";
        exposure.groupName = "曝光";
        exposure.listIds = "100178c";
        exposure.regionId = 1505;
        for (int n = 1; n <= 8; n++) {
            Article a = new Article();
            a.id = "178" + (100 + n);
            a.groupId = exposure.groupId;
            a.authorOpenid = editor.openid;
            a.title = "曝光 " + n;
            a.content = "<p>" + a.title + "</p>";
            a.summary = a.title;
            a.publishTime = startTime - n * 3600000L;
            exposureArticles.add(a);
        }
        // 旧版客户端的图片、本地与听新闻栏目：分组号 9101 起，文章号 9001 起
        String[][] old = {{"1506", "141", "美图", "8", "", "0", "0"}, {"1506", "142", "风景", "5", "", "0", "0"},
                {"1507", "151", "广州本地", "7", "广州市", "23.13", "113.26"}, {"1507", "152", "北京本地", "8", "北京市", "39.90", "116.40"}};
        int articleNo = 9000;
        for (int i = 0; i < old.length; i++) {
            Group g = new Group();
            g.groupId = 9101 + i;
            g.regionId = Integer.parseInt(old[i][0]);
            g.listIds = old[i][1];
            g.groupName = old[i][2];
            g.groupCode = "old" + g.listIds;
            g.city = old[i][4];
            g.latitude = Double.parseDouble(old[i][5]);
            g.longitude = Double.parseDouble(old[i][6]);
            oldClientColumns.add(g);
            for (int n = 1; n <= Integer.parseInt(old[i][3]); n++) {
                Article a = new Article();
                a.id = String.valueOf(++articleNo);
                a.groupId = g.groupId;
                a.authorOpenid = editor.openid;
                a.title = g.groupName + " " + n;
                a.content = "<p>" + a.title + "</p>";
                a.summary = a.title;
                a.publishTime = startTime - n * 60000L;
                oldClientArticles.add(a);
            }
        }
        // 听新闻：第一条是一篇文章（头条的第一篇），其余是头条、科技、体育三个栏目
        String[][] listen = {{"1", articles.get(0).id, "每日三分钟"}, {"0", "101", "听头条"}, {"0", "102", "听科技"}, {"0", "103", "听体育"}};
        for (String[] l : listen) {
            Group g = new Group();
            g.regionId = 1840;
            g.listType = Integer.parseInt(l[0]);
            g.listIds = l[1];
            g.groupName = l[2];
            oldClientColumns.add(g);
        }
        qqGroups.add(new String[]{"201601234", "qun1", "看荐读者一群", "0"});
        qqGroups.add(new String[]{"201605678", "qun2", "看荐读者二群", "2"});
    }

    public synchronized long nextId() {
        return ++nextId;
    }

    public User newUser(String deviceId) {
        User u = new User();
        // 用户号至少六位：邀请码是 userId 的末 6 位
        u.userId = 100000 + nextId();
        u.openid = "o" + u.userId;
        u.deviceId = deviceId;
        u.nickName = "用户" + u.userId;
        u.kjToken = "kj" + u.userId;
        users.put(u.openid, u);
        return u;
    }

    public User user(String openid) {
        return openid == null ? null : users.get(openid);
    }

    public User userById(long userId) {
        for (User u : users.values()) {
            if (u.userId == userId) {
                return u;
            }
        }
        return null;
    }

    public Press press(int id) {
        for (Press x : presses) {
            if (x.id == id) {
                return x;
            }
        }
        return null;
    }

    public User userBy(String deviceId, String phone, String outerOpenid) {
        for (User u : users.values()) {
            if ((outerOpenid != null && outerOpenid.equals(u.outerOpenid))
                    || (phone != null && phone.equals(u.phone))) {
                return u;
            }
        }
        for (User u : users.values()) {
            if (deviceId != null && deviceId.equals(u.deviceId) && u.phone == null && u.outerOpenid == null) {
                return u;
            }
        }
        return null;
    }

    public Group group(int groupId) {
        for (Group g : groups) {
            if (g.groupId == groupId) {
                return g;
            }
        }
        return null;
    }

    /** 栏目号：客户端用答给它的带 c 后缀的（102c），也收不带的（102） */
    public Group groupByListIds(String listIds) {
        if (exposure.listIds.equals(listIds)) {
            return exposure;
        }
        String bare = listIds.endsWith("c") ? listIds.substring(0, listIds.length() - 1) : listIds;
        for (Group g : groups) {
            if (g.listIds.equals(bare)) {
                return g;
            }
        }
        for (Group g : oldClientColumns) {
            if (g.listIds.equals(bare) && g.regionId != 1840) {
                return g;
            }
        }
        return null;
    }

    public Topic topic(String tpid) {
        for (Topic t : topics) {
            if (t.tpid.equals(tpid)) {
                return t;
            }
        }
        return null;
    }

    public Article article(String id) {
        for (Article a : articles) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    public Mark mark(String markId) {
        for (Mark m : marks) {
            if (m.markId.equals(markId)) {
                return m;
            }
        }
        return null;
    }

    public MarkList markList(String listId) {
        for (MarkList l : markLists) {
            if (l.listId.equals(listId)) {
                return l;
            }
        }
        return null;
    }

    public Comment comment(long reviewId) {
        for (Comment c : comments) {
            if (c.reviewId == reviewId) {
                return c;
            }
        }
        return null;
    }

    /** 关注 openid 的用户数 */
    public int fansOf(String openid) {
        int n = 0;
        for (User u : users.values()) {
            if (u.follows.contains(openid)) {
                n++;
            }
        }
        return n;
    }
}
