/*
 * Keeps a serializable cache of flow orders and the apps bound to them, rebuilt from order-query
 * responses. updateOrders parses a response and creates or updates OrderInfo entries in
 * ordersById. For usable orders it resolves the bound packages into AppEntry objects in appsByUid,
 * then sweeps out entries the response did not mark active. OrderInfo also carries a wait/notify
 * handshake: a caller marks an order refreshing and blocks in waitForRefresh until updateOrders
 * calls updateProxy or finishRefresh. Separately, bindOrderToApp records app-to-order usage pairs,
 * and fillFlowList drains them into a Bundle.
 */
package com.cn21.flowcon.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.cn21.flowcon.utils.AppUtil;
import com.cn21.flowcon.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户端中需要记录的关于代理的一些取值
 */
public class ProxyOrderCache implements Serializable {

    /**
     * Keyed by the decimal string of the app's Android uid, e.g. uid 10123 is stored under
     * "10123".
     */
    private HashMap<String, AppEntry> appsByUid = new HashMap<String, AppEntry>(0);

    /**
     * Keyed by the server's orderId string.
     */
    private HashMap<String, OrderInfo> ordersById = new HashMap<String, OrderInfo>(0);

    /**
     * Usage records added by bindOrderToApp and emptied by fillFlowList. Keys compare by uidKey
     * and orderId, so one app using two orders gives two entries.
     */
    private HashMap<AppEntry, OrderInfo> appOrderMap = new HashMap<AppEntry, OrderInfo>(0);

    /**
     * 如果绑定关系出现-1，那么说明是无限制绑定，此种情况需要将当前所有已安装应用都拿来绑定并且监控
     */
    private boolean unlimitedBind = false;

    /**
     * 响应订单数据刷新缓存
     *
     * @param context
     * @param response 订单查询结果，为null时不处理
     */
    public synchronized void updateOrders(Context context, OpenApiClient.ApiResponse response, String expectOrderId) {
        // A null response returns before anything else, so active flags and cached entries stay
        // untouched.
        if (response == null) {
            return;
        }

        // A failed query still wakes any thread waiting in waitForRefresh on the expected order,
        // so that thread re-reads the old proxy values instead of staying blocked. Nothing else
        // changes.
        if (!response.isResultOk()) {
            OrderInfo orderInfo = getOrder(expectOrderId);
            if (orderInfo != null) {
                // 结束代理更新等待
                orderInfo.finishRefresh();
            }
            return;
        }

        JSONObject jsonObject = response.getJson();
        JSONArray orderList = null;
        // detail may be a bare order array, or an object holding an orders array and an
        // accessToken that is copied into the response data. Any other shape leaves orderList
        // null.
        if (jsonObject != null) {
            Object detailObject = jsonObject.opt("detail");
            if (detailObject instanceof JSONArray) {
                orderList = (JSONArray) detailObject;
            } else if (detailObject instanceof JSONObject) {
                JSONObject detail = (JSONObject) detailObject;
                response.setData(detail.optString("accessToken"));
                orderList = detail.optJSONArray("orders");
            }
        }

        boolean hasOrderChange = false;

        OrderInfo orderInfo;

        // With no orders, only the waiter on the expected order is released. The sweep below still
        // runs, and on success it drops every cached order and app, because none was marked
        // active.
        if (orderList == null || orderList.length() <= 0) {
            orderInfo = getOrder(expectOrderId);
            if (orderInfo != null) {
                // 结束代理更新等待
                orderInfo.finishRefresh();
            }
        } else {
            int orderCount = orderList.length();
            // Reset for each response; only a usable order (status 3) whose maxBindNum is -1 sets
            // it again.
            unlimitedBind = false;

            for (int i = 0; i < orderCount; i++) {
                JSONObject order = orderList.optJSONObject(i);
                if (order == null) {
                    continue;
                }

                String orderId = order.optString("orderId");
                // An empty expectOrderId processes every order; otherwise orders with a different
                // id are only logged.
                if (TextUtils.isEmpty(expectOrderId)
                    || TextUtils.equals(orderId, expectOrderId)) {
                    String flowPackageId = order.optString("flowPackageId");
                    // 3: 订单可用
                    int orderStatus = order.optInt("orderStatus");

                    String bindApps = order.optString("bindApps");

                    String domain = order.optString("domain");
                    String port = order.optString("port");
                    String orderKey = order.optString("orderKey");
                    // 单位转化为byte
                    long flowBalance = order.optLong("flowBalance") * 1024L;
                    // 获取已使用，单位转化为byte
                    long dayUsedFlow = order.optLong("dayUsedFlow") * 1024L;
                    String phoneId = order.optString("phoneId");

                    // A new order takes both balance and dayUsed from the response, in bytes
                    // (flowBalance 2048 becomes 2097152). An order already cached only gets
                    // dayUsed refreshed and keeps its earlier balance.
                    orderInfo = getOrder(orderId);
                    if (orderInfo == null) {
                        orderInfo = new OrderInfo(orderId, flowPackageId);
                        orderInfo.setDayUsed(dayUsedFlow);
                        orderInfo.setBalance(flowBalance);
                        putOrder(orderId, orderInfo);
                    } else {
                        orderInfo.setDayUsed(dayUsedFlow);
                    }

                    orderInfo.setPhoneId(phoneId);
                    // Marks the order as seen in this response, so the sweep below keeps it.
                    orderInfo.setActive(true);

                    // Stores the proxy endpoint and releases any thread blocked in waitForRefresh
                    // on this order.
                    orderInfo.updateProxy(orderStatus, domain, port, orderKey);

                    // Apps are resolved only for usable orders. Apps of orders in other states are
                    // not re-marked active here, so a successful response sweeps them out.
                    if (orderStatus == 3) {
                        unlimitedBind = order.optInt("maxBindNum") == -1;
                        List<ApplicationInfo> applicationInfoList = getProxyApps(context, bindApps, orderInfo);

                        PackageManager pm = context.getPackageManager();

                        if (applicationInfoList != null) {
                            for (ApplicationInfo applicationInfo : applicationInfoList) {
                                // Entries with uid 0 are skipped and never get an AppEntry.
                                if (applicationInfo == null || applicationInfo.uid == 0) {
                                    continue;
                                }
                                String uid = Integer.toString(applicationInfo.uid);
                                AppEntry appEntry = getAppByUid(uid);
                                // Only a newly cached app sets hasOrderChange. An existing one is
                                // moved to this order and its pending flag is cleared.
                                if (appEntry == null) {
                                    appEntry = new AppEntry(applicationInfo.uid, applicationInfo.packageName,
                                            applicationInfo.loadLabel(pm).toString());
                                    appEntry.setOrderId(orderId);
                                    appEntry.setUidKey(uid);

                                    putApp(uid, appEntry);
                                    hasOrderChange = true;
                                } else {
                                    appEntry.setOrderId(orderId);
                                    appEntry.setPending(false);
                                }
                                appEntry.setActive(true);
                            }
                        }
                    }

                    // With unlimited binding every installed app now belongs to this order. Later
                    // orders in the list are neither processed nor marked active, so a successful
                    // response sweeps them out.
                    if (unlimitedBind) {
                        // 不限制绑定应用时，不用继续往下循环了
                        break;
                    }
                } else {
                    LogUtil.d("更新监控的过程中发现当前订单号和指定订单号不一致");
                }
            }
        }

        // Sweep over orders: null values are always dropped, and unseen orders are dropped only
        // when response.getSuccess() is true. Every survivor's active flag is then cleared, so the
        // next call starts unmarked.
        Iterator<Map.Entry<String, OrderInfo>> iterator = ordersById.entrySet().iterator();
        Map.Entry<String, OrderInfo> orderInfoEntry;
        while (iterator.hasNext()) {
            orderInfoEntry = iterator.next();
            orderInfo = orderInfoEntry.getValue();
            if (orderInfo == null) {
                iterator.remove();
            } else {
                if (!orderInfo.isActive() && response.getSuccess()) {
                    iterator.remove();
                }
                orderInfo.setActive(false);
            }
        }

        AppEntry appEntry;
        Iterator<Map.Entry<String, AppEntry>> appIterator = appsByUid.entrySet().iterator();
        Map.Entry<String, AppEntry> appEntryEntry;
        while (appIterator.hasNext()) {
            appEntryEntry = appIterator.next();
            appEntry = appEntryEntry.getValue();
            if (appEntry == null) {
                appIterator.remove();
            } else {
                // An unseen app is removed on success, and also on a non-success response when it
                // belongs to the expected order. For example, with expectOrderId "A1", a stale app
                // on "A1" is removed while one on "B2" stays.
                if (!appEntry.isActive() && (response.getSuccess()
                        || TextUtils.equals(appEntry.getOrderId(), expectOrderId))) {
                    appIterator.remove();
                }
                appEntry.setActive(false);
            }
        }

        // The value passed is true only when at least one new AppEntry was added during this call.
        response.setFromCache(hasOrderChange);
    }

    /**
     * 获得需要代理的应用列表
     */
    private List<ApplicationInfo> getProxyApps(Context context, String bindApps, OrderInfo orderInfo) {
        // Returns all installed apps when unlimitedBind is set, so updateOrders sets that flag
        // before calling. Otherwise it resolves the '|'-separated package names one by one:
        // "com.a|com.b" gives up to two entries, and unresolvable names are dropped. Empty
        // bindApps gives null. An exception is logged, and whatever list was built so far,
        // possibly null, is returned.
        List<ApplicationInfo> applicationInfoList = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (unlimitedBind) {
                // 查出当前所有已安装的应用
                applicationInfoList = pm.getInstalledApplications(0);
            } else {
                if (!TextUtils.isEmpty(bindApps)) {
                    String[] apps = bindApps.split("\\|");
                    applicationInfoList = new ArrayList<ApplicationInfo>(apps.length);

                    ApplicationInfo applicationInfo;
                    for (String packageName : apps) {
                        applicationInfo = AppUtil.getApplicationInfo(context, packageName);

                        if (applicationInfo != null) {
                            applicationInfoList.add(applicationInfo);
                        }

                    }
                } else {
                    applicationInfoList = null;
                }
            }
        } catch (Exception e) {
            LogUtil.e("获取可代理应用列表失败", e);
        }
        return applicationInfoList;

    }

    /**
     * These accessors lock the cache instance, the same monitor updateOrders and fillFlowList
     * hold, so their map access never interleaves with an update.
     */
    public synchronized AppEntry getAppByUid(String uid) {
        return appsByUid.get(uid);
    }

    public synchronized OrderInfo getOrder(String orderId) {
        return ordersById.get(orderId);
    }

    public synchronized void putApp(String uid, AppEntry appInfo) {
        appsByUid.put(uid, appInfo);
    }

    public synchronized void putOrder(String orderId, OrderInfo orderInfo) {
        ordersById.put(orderId, orderInfo);
    }

    /**
     * 填充应用消耗的定向流量 Bundle.
     *
     * @param bundle 待填充的 Bundle
     */
    public synchronized boolean fillFlowList(Bundle bundle) {
        // Returns false for a null bundle or when no usage was recorded. Otherwise it writes one
        // line per binding under "vpn_data_flow_list", e.g.
        // "10123|com.example.app|Example|A1|1024|2097152", and empties appOrderMap so each binding
        // is reported once.
        if (bundle == null) {
            return false;
        }

        boolean hasUsedList = false;

        final Set<Map.Entry<ProxyOrderCache.AppEntry, OrderInfo>> entries = appOrderMap.entrySet();

        if (entries.isEmpty()) {
            LogUtil.d("当前没有应用消耗定向流量");
        } else {
            ArrayList<String> flowList = new ArrayList<String>(entries.size());
            Map.Entry<ProxyOrderCache.AppEntry, OrderInfo> bindEntry;
            ProxyOrderCache.AppEntry appEntry;
            OrderInfo orderInfo;

            for (final Iterator<Map.Entry<ProxyOrderCache.AppEntry, OrderInfo>> iterator = entries.iterator(); iterator
                    .hasNext(); ) {
                bindEntry = iterator.next();
                appEntry = bindEntry.getKey();
                orderInfo = bindEntry.getValue();
                // 排除无用绑定信息
                if (appEntry == null || orderInfo == null) {
                    continue;
                }
                // 关于当前应用在指定时间间隔内使用指定订单代理的信息
                StringBuilder sb = new StringBuilder(String.valueOf(appEntry.getUidKey()));
                sb.append('|');
                // 应用包名信息
                sb.append(appEntry.getPackageName());
                sb.append('|');
                // 应用名称信息
                sb.append(appEntry.getLabel());
                sb.append('|');
                // 代理订单号
                sb.append(orderInfo.getOrderId());
                sb.append('|');
                // 函数调用时订单定向流量已使用信息
                sb.append(orderInfo.getDayUsed());
                sb.append('|');
                // 函数调用时订单定向流量余额信息
                sb.append(orderInfo.getBalance());
                flowList.add(sb.toString());
            }

            // Clearing also discards entries skipped above for null key or value.
            appOrderMap.clear();
            bundle.putStringArrayList("vpn_data_flow_list", flowList);
            hasUsedList = true;

        }
        return hasUsedList;
    }

    /**
     * A later call with an equal AppEntry (same uidKey and orderId) replaces the earlier
     * OrderInfo; null arguments are ignored.
     */
    synchronized void bindOrderToApp(OrderInfo orderInfo, AppEntry appEntry) {
        if (orderInfo != null && appEntry != null) {
            appOrderMap.put(appEntry, orderInfo);
        }
    }

    /**
     * One order's flow figures and proxy endpoint. Proxy fields are guarded by the instance
     * monitor, which waitForRefresh also waits on.
     */
    public static class OrderInfo implements Serializable {
        public OrderInfo(String orderId, String flowPackageId) {
            this.orderId = orderId;
            this.flowPackageId = flowPackageId;
        }

        /**
         * True between markRefreshing and the next updateProxy or finishRefresh; waitForRefresh
         * loops while it is set.
         */
        private AtomicBoolean refreshing = new AtomicBoolean(false);

        private String orderId;
        private String phoneId;
        private String flowPackageId;

        /**
         * 日使用量
         */
        private long dayUsed = 0;

        /**
         * 剩余流量
         */
        private long balance = 0;
        private long totalBalance = 0;

        private long flowPackageIdUnused = 0;

        private String domain;
        private String port;
        private String key;
        /**
         * 订单状态，3 表示可用
         */
        private int status;

        /**
         * 本次查询是否返回了该订单
         */
        private boolean active = false;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public synchronized long getDayUsed() {
            return dayUsed;
        }

        /**
         * 获取剩余流量
         */
        public synchronized long getBalance() {
            return balance;
        }

        public synchronized long getTotalBalance() {
            return totalBalance;
        }

        public synchronized String getDomain() {
            return domain;
        }

        public synchronized String getPort() {
            return port;
        }

        public synchronized String getKey() {
            return key;
        }

        public synchronized int getStatus() {
            return status;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPhoneId() {
            return phoneId;
        }

        public void setPhoneId(String phoneId) {
            this.phoneId = phoneId;
        }

        public synchronized void setStatus(int status) {
            this.status = status;
        }

        public synchronized void setBalance(long balance) {
            // Zero or negative balances are stored as 0.
            if (balance <= 0) {
                this.balance = 0;
            } else {
                this.balance = balance;
            }
        }

        public synchronized void setDayUsed(long dayUsed) {
            this.dayUsed = dayUsed;
        }



        public boolean isRefreshing() {
            return refreshing.get();
        }

        /**
         * Must be called before the query whose result will update this order; otherwise
         * waitForRefresh returns at once with the current values.
         */
        public void markRefreshing() {
            this.refreshing.set(true);
        }

        /**
         * Blocks until the refreshing flag is cleared, then reports whether the order is usable:
         * status 3 with non-empty domain, port and key. An interrupt or other exception during
         * wait clears the flag itself, ending the loop. Re-checking the flag after each wakeup
         * keeps a wakeup that comes while the flag is still set from ending the wait early.
         */
        public synchronized boolean waitForRefresh() {
            boolean success = false;
            while (refreshing.get()) {
                try {
                    LogUtil.d("等待 " + flowPackageId + " 订单的代理更新");
                    this.wait();
                    LogUtil.d("结束 " + flowPackageId + " 订单的代理更新");
                } catch (Exception e) {
                    LogUtil.log(e);
                    this.refreshing.set(false);
                }
            }
            if (status == 3 && !TextUtils.isEmpty(domain)
                    && !TextUtils.isEmpty(port) && !TextUtils.isEmpty(key)) {
                success = true;
            }
            return success;
        }

        /**
         * All four fields change under one lock before waiters are notified, so a woken
         * waitForRefresh sees them together.
         */
        public synchronized void updateProxy(int status, String domain, String port, String key) {
            this.status = status;
            this.domain = domain;
            this.port = port;
            this.key = key;

            refreshing.set(false);
            this.notifyAll();
        }

        /**
         * Releases waiters without touching the proxy fields, so they read the previous values.
         */
        public synchronized void finishRefresh() {
            refreshing.set(false);
            this.notifyAll();
        }
    }

    /**
     * One app bound to an order. uidKey is the decimal uid string set by updateOrders, and
     * equality uses only uidKey and orderId.
     */
    public static class AppEntry implements Serializable {
        private int uid;
        private String label;
        private String packageName;
        private String orderId;
        private String uidKey;
        private boolean pending = false;

        private boolean active = false;

        private String sessionToken;

        public AppEntry(int uid, String packageName, String label) {
            this.uid = uid;
            this.label = label;
            this.packageName = packageName;
        }

        public String getUidKey() {
            return uidKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        public void setUidKey(String uidKey) {
            this.uidKey = uidKey;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public synchronized void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public synchronized String getOrderId() {
            return orderId;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppEntry appInfo = (AppEntry) o;

            return TextUtils.equals(uidKey, appInfo.uidKey) && TextUtils.equals(orderId, appInfo.orderId);
        }

        /**
         * Combines the same two fields as equals, orderId first, with null counted as 0, so equal
         * entries hash alike.
         */
        @Override
        public int hashCode() {
            int result = 0;
            result = 31 * result + (orderId != null ? orderId.hashCode() : 0);
            result = 31 * result + (uidKey != null ? uidKey.hashCode() : 0);
            return result;
        }
    }

}
