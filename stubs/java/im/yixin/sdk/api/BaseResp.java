/*
 * Plain stand-in for the YiXin share SDK (im.yixin.sdk), not served by any registry. Called
 * members only: YiXin is never installed here, so nothing is sent.
 */
package im.yixin.sdk.api;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
