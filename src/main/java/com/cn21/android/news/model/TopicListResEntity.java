/*
 * Response wrapping an ArrayList of topics.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class TopicListResEntity extends BaseEntity{

    public ArrayList<BlackBoardEntity> list;
}
