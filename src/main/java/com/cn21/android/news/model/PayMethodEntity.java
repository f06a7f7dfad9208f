/*
 * Response with flags saying which withdrawal methods are available: ali, bank card and weiXin.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class PayMethodEntity extends BaseEntity {

    public WithDrawSwitch withDrawSwitch;

    public static class WithDrawSwitch implements Serializable {
        public boolean ali;
        public boolean bankCard;
        public boolean weiXin;
    }
}
