/*
 * Wraps the user's bottles in one field, Rows, which is null until set.
 */
package com.cn21.android.news.entity;

import java.util.List;

public class ResMyBottleEntity {

    public List<MyBottleEntity> Rows;
}
