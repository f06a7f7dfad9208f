/*
 * Plain stand-in for the YiXin share SDK (im.yixin.sdk), not served by any registry. Called
 * members only: YiXin is never installed here, so nothing is sent.
 */
package im.yixin.sdk.api;

public class YXMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public YXWebPageMessageData messageData;

    public YXMessage(YXWebPageMessageData messageData) {
        this.messageData = messageData;
    }
}
