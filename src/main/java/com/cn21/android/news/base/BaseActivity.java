package com.cn21.android.news.base;

/**
 * Activity基类：即 PayBaseActivity（上下文、接口、加载提示、提示语、权限申请），
 * 另有页面是否可左滑返回的开关
 */
public class BaseActivity extends PayBaseActivity {

    /**
     * 左滑返回是否可用，首页类页面设为 false
     */
    protected boolean isSwipeEnable = true;
}
