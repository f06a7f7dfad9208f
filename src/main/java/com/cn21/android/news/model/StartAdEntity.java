/*
 * Launch-screen ad data: image, description, link, red-dot flag and the popupNum counter that
 * controls re-showing.
 */
package com.cn21.android.news.model;

public class StartAdEntity extends BaseEntity {

    public int id;

    public String thumbPicUrl;// 开屏广告原始资源地址
    public String content;// 描述
    public String linkUrl;// 关联连接，目前类型为：文章，内链，外链
    public int isRed;// 1表示需要红点，0标识不需要

    public int popupNum;// 在关闭后，标识到了第几次popupNum%5的为0次的时候，弹出，还是不弹出，该值为-1是恒不弹出

}
