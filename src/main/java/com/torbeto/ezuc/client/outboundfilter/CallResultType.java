/*
 * Enumerates call outcomes, each tied to a fixed integer id, and translates them in both
 * directions: getId gives a constant's id, getValue turns an id back into a constant, and
 * getCallResult looks up a localized label through I18NUtil. The ids fall into groups with gaps
 * between them: 0–6 for completed or ended calls, 11 for blocked, 21–23 for failures and 31–38 for
 * calls that were never dialled. A new constant needs a new case in getValue and a new branch in
 * getCallResult; otherwise it converts back to null and displays as an empty string.
 */
package com.torbeto.ezuc.client.outboundfilter;

import com.torbeto.ezuc.client.resource.I18NUtil;

public enum CallResultType {
    /**
     * 通话成功
     */
    ANSWERED(0),
    /**
     * 未接
     */
    NO_ANSWERED(1),
    /**
     * 忙
     */
    BUSY(2),
    /**
     * 免打扰
     */
    DND(3),
    /**
     * 呼叫者取消呼叫
     */
    CANCELED_CALLER_HANGUP(4),
    /**
     * 在其他地方被接听
     */
    CANCELED_ANSWERED_ELSEWHERE(5),
    /**
     * 呼叫转移
     */
    TRANSFER(6),
    /**
     * 被屏蔽
     */
    BLOCKED(11),
    /**
     * 通话失败, 未知原因
     */
    FAILED_UNKNOWN(21),
    /**
     * 通话失败, 路由错误
     */
    FAILED_ROUTIG_ERROR(22),
    /**
     * 通话失败, 线路拥塞
     */
    FAILED_CONGESTION(23),

    /**
     * 呼出失败, 超出总时长
     */
    NO_DIAL_RUN_OUT_TIME(31),
    /**
     * 呼出失败, 超出时间配额
     */
    NO_DIAL_TIME_QUOTA_EXHAUSTED(32),
    /**
     * 呼出失败, 无权限
     */
    NO_DIAL_NO_PERMISSION(33),
    /**
     * 呼出失败, 被禁止的时间
     */
    NO_DIAL_FORBIDDEN_TIME(34),
    /**
     * 呼出失败, 错误的号码
     */
    NO_DIAL_WRONG_NO(35),
    /**
     * 呼出失败, 在黑名单内
     */
    NO_DIAL_IN_BLOCK_LIST(36),
    /**
     * 呼出失败, 坐席非上班状态
     */
    NO_DIAL_EMP_OFF_DUTY(37),
    /**
     * 呼出失败, 本地外线未准备好
     */
    NO_DIAL_TRUNK_LINE_NOT_READY(38),;

    /**
     * Fixed per constant by its declaration; getValue must map the same number back to the same
     * constant.
     */
    private int id;

    private CallResultType(int id) {
        this.id = id;
    }

    /**
     * Returns the number given at declaration, e.g. 36 for NO_DIAL_IN_BLOCK_LIST, which
     * getValue(36) turns back into that constant.
     */
    public int getId() {
        return id;
    }

    /**
     * The reverse of getId. Ids in the gaps or out of range, such as 7, 12 or -1, fall to the
     * default case and return null, so callers must handle a null result.
     */
    public static CallResultType getValue(int id) {
        // The cases repeat the ids from the declarations; a mismatch would make a round trip
        // through getId and getValue return a different constant or null.
        switch (id) {
        case 0:
            return ANSWERED;
        case 1:
            return NO_ANSWERED;
        case 2:
            return BUSY;
        case 3:
            return DND;
        case 4:
            return CANCELED_CALLER_HANGUP;
        case 5:
            return CANCELED_ANSWERED_ELSEWHERE;
        case 6:
            return TRANSFER;
        case 11:
            return BLOCKED;
        case 21:
            return FAILED_UNKNOWN;
        case 22:
            return FAILED_ROUTIG_ERROR;
        case 23:
            return FAILED_CONGESTION;
        case 31:
            return NO_DIAL_RUN_OUT_TIME;
        case 32:
            return NO_DIAL_TIME_QUOTA_EXHAUSTED;
        case 33:
            return NO_DIAL_NO_PERMISSION;
        case 34:
            return NO_DIAL_FORBIDDEN_TIME;
        case 35:
            return NO_DIAL_WRONG_NO;
        case 36:
            return NO_DIAL_IN_BLOCK_LIST;
        case 37:
            return NO_DIAL_EMP_OFF_DUTY;
        case 38:
            return NO_DIAL_TRUNK_LINE_NOT_READY;
        default:
            return null;
        }
    }

    /**
     * Picks the resource key by comparing this constant against each value in turn; enum constants
     * are singletons, so identity comparison with == is enough. For example, BUSY looks up
     * contactRecord_status_option_busy. The branch order need not follow declaration order,
     * because each test matches exactly one constant.
     */
    public String getCallResult() {
        String result = "";
        CallResultType callType = this;
        if (callType == CallResultType.ANSWERED) {
            result = I18NUtil.getString("contactRecord_status_option_answered");
        } else if (callType == CallResultType.NO_ANSWERED) {
            result = I18NUtil.getString("contactRecord_status_option_noanswer");
        } else if (callType == CallResultType.BUSY) {
            result = I18NUtil.getString("contactRecord_status_option_busy");
        } else if (callType == CallResultType.DND) {
            result = I18NUtil.getString("contactRecord_status_option_dnd");
        } else if (callType == CallResultType.TRANSFER) {
            result = I18NUtil.getString("contactRecord_status_option_transferred");
        } else if (callType == CallResultType.CANCELED_CALLER_HANGUP) {
            result = I18NUtil.getString("contactRecord_status_option_canceled");
        } else if (callType == CallResultType.CANCELED_ANSWERED_ELSEWHERE) {
            result = I18NUtil.getString("contactRecord_status_option_answeredelsewhere");
        } else if (callType == CallResultType.BLOCKED) {
            result = I18NUtil.getString("contactRecord_status_option_block");
        } else if (callType == CallResultType.FAILED_UNKNOWN) {
            result = I18NUtil.getString("contactRecord_status_option_failed");
        } else if (callType == CallResultType.FAILED_ROUTIG_ERROR) {
            result = I18NUtil.getString("contactRecord_status_option_failed_routing_error");
        } else if (callType == CallResultType.FAILED_CONGESTION) {
            result = I18NUtil.getString("contactRecord_status_option_failed_congestion");
        } else if (callType == NO_DIAL_RUN_OUT_TIME) {
            result = I18NUtil.getString("contactRecord_status_option_totalTimeOver");
        } else if (callType == NO_DIAL_TIME_QUOTA_EXHAUSTED) {
            result = I18NUtil.getString("contactRecord_status_option_timeQuotaExhausted");
        } else if (callType == NO_DIAL_NO_PERMISSION) {
            result = I18NUtil.getString("contactRecord_status_option_noPermission");
        } else if (callType == NO_DIAL_IN_BLOCK_LIST) {
            result = I18NUtil.getString("contactRecord_status_option_inBlockList");
        } else if (callType == NO_DIAL_FORBIDDEN_TIME) {
            result = I18NUtil.getString("contactRecord_status_option_forbiddenTime");
        } else if (callType == NO_DIAL_WRONG_NO) {
            result = I18NUtil.getString("contactRecord_status_option_wrong_no");
        } else if (callType == NO_DIAL_EMP_OFF_DUTY) {
            result = I18NUtil.getString("contactRecord_status_option_emp_off_duty");
        } else if (callType == NO_DIAL_TRUNK_LINE_NOT_READY) {
            result = I18NUtil.getString("contactRecord_status_option_trunkLineNotReady");
        } else {
            // Each of the nineteen current constants has a branch above, so this empty label is
            // reached only by a constant added without one.
            result = "";
        }
        return result;
    }
}
