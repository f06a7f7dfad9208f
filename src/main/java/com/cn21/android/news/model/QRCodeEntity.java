/*
 * Response that carries a QR code image in a single string field.
 */
package com.cn21.android.news.model;

public class QRCodeEntity extends BaseEntity{
    
    /**
     * 图片的base64字符串
     */
    public String imgBase64;
}
