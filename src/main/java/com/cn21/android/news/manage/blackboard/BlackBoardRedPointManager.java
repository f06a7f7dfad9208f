/*
 * Static accessor that returns the shared core BlackboardRedPointManager singleton, so both names
 * reach one red-point state.
 */
package com.cn21.android.news.manage.blackboard;

import com.cn21.android.news.manage.core.BlackboardRedPointManager;

/**
 * 黑板报红点，状态由 {@link BlackboardRedPointManager} 保存
 */
public class BlackBoardRedPointManager {

    public static BlackboardRedPointManager getInstance() {
        return BlackboardRedPointManager.getInstance();
    }
}
