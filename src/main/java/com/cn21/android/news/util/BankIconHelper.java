/*
 * Helpers for the withdrawal account screen; the ID card check, bitmap loading and dp conversion
 * delegate to DisplayUtils.
 */
package com.cn21.android.news.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.DisplayUtils;

/**
 * 提现账户的显示：银行图标、卡号掩码；以及身份证号校验、图片读取、尺寸换算
 */
public class BankIconHelper {

    /**
     * 银行图标；没有单独图标的银行用默认图标
     */
    public static int getBankIcon(String bankName) {
        // bankName is not read; every name, including null, gets bank_icon_default.
        return R.drawable.bank_icon_default;
    }

    /**
     * 只显示卡号后四位，例如 6222021234567890 显示为 **** **** **** 7890
     */
    public static String formatAccountNumber(String account, Context context) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        // Accounts of four characters or fewer are shown whole after the mask, e.g. 123 becomes
        // **** **** **** 123; context is not used.
        String tail = account.length() > 4 ? account.substring(account.length() - 4) : account;
        return "**** **** **** " + tail;
    }

    public static boolean isValidIdCard(String idCardNum) {
        return DisplayUtils.isValidIdCardNum(idCardNum);
    }

    public static Bitmap loadBitmap(Uri uri, Context context) {
        return DisplayUtils.loadBitmap(uri, context);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }
}
