package com.torbeto.mobile.ezuc.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The call attach data that picks how the customer search opened on a call looks the customer up.
 */
class AttachDataBeanTest {

    @Test
    void withoutAMatchTypeAnOutboundCallMatchesOnTheDialledNumberAndHasNoCustomerNumber() {
        AttachDataBean bean = new AttachDataBean();
        bean.setAttachData(new JSONObject().put("DIRECTION", "OUTBOUND").put("DNIS", "0912345678"));
        assertEquals(AttachDataBean.MATCH_TYPE_DNIS, bean.getMatchType());
        assertEquals("", bean.getCustomerStrId());
    }
}
