/*
 * Mutable holder for one line of subtitle text, with its message id, the speaking Role, a finish
 * flag and two long timestamps that stay 0 until set.
 */
package com.torbeto.mobile.ezuc.ai;

public class Subtitle {

    /**
     * AiAssistanceService keys subtitles on this id and throws if it is null; a second Subtitle
     * with the same id replaces the first in both its map and its ordered message list.
     */
    private String msgId;
    private String msg;
    private Role role;
    private boolean finish;

    /**
     * Plain longs with no unit or ordering rule kept here; nothing in this class relates the two
     * times.
     */
    private long callStartTime;
    private long analysisReceivedTime;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }


    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }

    public long getAnalysisReceivedTime() {
        return analysisReceivedTime;
    }

    public void setAnalysisReceivedTime(long analysisReceivedTime) {
        this.analysisReceivedTime = analysisReceivedTime;
    }
}
