/*
 * Plain stand-in for the YiXin share SDK (im.yixin.sdk), not served by any registry. Called
 * members only: YiXin is never installed here, so nothing is sent.
 */
package im.yixin.sdk.api;

public class SendMessageToYX {

    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public YXMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
