/*
 * Pins down small rules in the model classes: how a comma-separated role string maps to a badge
 * flag, when two TagEntity objects are equal, and what each response type's succeed() requires.
 */
package com.cn21.android.news.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void theFirstRecognisedRoleDecidesTheBadge() {
        assertEquals(UserEntity.ROLE_BLUE_V, UserEntity.getRoleFlag("editor,gold_pusher"));
        // reader is not a recognised role and gold_pusher is, so gold_pusher decides the badge
        // even though editor comes later in the string.
        assertEquals(UserEntity.ROLE_ORANGE_V, UserEntity.getRoleFlag("reader,gold_pusher,editor"));
        // The leading space is not trimmed, so " editor" is not recognised and the result falls
        // back to the common badge.
        assertEquals(UserEntity.ROLE_COMMON, UserEntity.getRoleFlag(" editor"));
        assertEquals(UserEntity.ROLE_COMMON, UserEntity.getRoleFlag(null));
    }

    @Test
    public void tagsAreEqualOnlyWithTheSameNameAndWordType() {
        TagEntity tag = tag("体育", TagEntity.TYPE_TOPIC);
        assertEquals(tag, tag("体育", TagEntity.TYPE_TOPIC));
        assertEquals(tag.hashCode(), tag("体育", TagEntity.TYPE_TOPIC).hashCode());
        assertNotEquals(tag, tag("体育", TagEntity.TYPE_TAG));
        // Two tags with empty names are never equal, even when their types match.
        assertNotEquals(tag("", TagEntity.TYPE_TAG), tag("", TagEntity.TYPE_TAG));
    }

    @Test
    public void eachResponseKnowsWhenItSucceeded() {
        ArticleListRes list = new ArticleListRes();
        // For the article list response, ret 20009 counts as success and ret 1 does not.
        list.ret = 20009;
        assertTrue(list.succeed());
        list.ret = 1;
        assertFalse(list.succeed());

        FlowConTokenEntity token = new FlowConTokenEntity();
        token.tokenStatus = 1;
        assertFalse(token.succeed());
        token.tokenStatus = 2;
        assertTrue(token.succeed());
        // Status 2 succeeds only while ret also allows it; setting ret to -1 makes the same token
        // fail.
        token.ret = -1;
        assertFalse(token.succeed());

        FlowConOrderEntity order = new FlowConOrderEntity();
        // A newly built order fails until resCode is set to 10000.
        assertFalse(order.succeed());
        order.resCode = 10000;
        assertTrue(order.succeed());

        assertFalse(new CommentEntity().succeed());
    }

    /**
     * Sets only the two fields that the equality rule compares.
     */
    private static TagEntity tag(String name, int wordType) {
        TagEntity tag = new TagEntity();
        tag.tagName = name;
        tag.wordType = wordType;
        return tag;
    }
}
