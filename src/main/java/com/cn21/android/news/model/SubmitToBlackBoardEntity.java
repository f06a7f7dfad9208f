/*
 * Carries two string lists, tpIdList and articleIdList, for a single submission.
 */
package com.cn21.android.news.model;

import java.util.List;

public class SubmitToBlackBoardEntity {

    public List<String> tpIdList;
    public List<String> articleIdList;
}
