/*
 * Response with a list of promotion messages and a timestamp, plus a factory method that builds
 * such a response locally.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.List;

public class PromoteActiveMessageRes extends BaseEntity{
    public List<PromoteActiveMessageEntity> messageList;
    public long timestamp;

    /**
     * Builds a response with ret set to 0, the current time as its timestamp and five messages
     * whose title and summary end with their index.
     */
    public static PromoteActiveMessageRes fetchData(){
        PromoteActiveMessageRes promoteActiveMessageRes = new PromoteActiveMessageRes();
        promoteActiveMessageRes.ret = 0;
        promoteActiveMessageRes.timestamp = System.currentTimeMillis();
        promoteActiveMessageRes.messageList = new ArrayList<>();
        for (int i =0;i<5;i++){

            PromoteActiveMessageEntity messageEntity = new PromoteActiveMessageEntity();
            messageEntity.title = "标题" +i;
            messageEntity.summary = "摘要"+ i;
            // Each message is due 10 seconds later than the one before: i = 0 gives now + 10000 ms
            // and i = 4 gives now + 50000 ms.
            messageEntity.remindTime = System.currentTimeMillis() + 10000 * (i+1);
            // All five messages jump to user info, each with the content "1".
            messageEntity.jumpType = PromoteActiveMessageEntity.TYPE_USER_INFO;
            messageEntity.jumpContent = "1";
            promoteActiveMessageRes.messageList.add(messageEntity);
        }
        return promoteActiveMessageRes;
    }
}
