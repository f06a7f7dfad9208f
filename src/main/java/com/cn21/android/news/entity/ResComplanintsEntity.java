/*
 * Response wrapper with a string code, a message and a complaint list that starts empty instead of
 * null.
 */
package com.cn21.android.news.entity;

import com.cn21.android.news.dao.entity.ComplanintsEntity;

import java.util.ArrayList;
import java.util.List;

public class ResComplanintsEntity {
    public String code;
    public List<ComplanintsEntity> list = new ArrayList<ComplanintsEntity>();

    public String msg;
}
