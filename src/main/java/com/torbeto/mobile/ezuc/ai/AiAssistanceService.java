package com.torbeto.mobile.ezuc.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 專門用來管理 Subtitle 與 Summary，提供 put 與 get 功能（Subtitle 以 msgId、Summary 以 dataId 作為 key）
 */
public final class AiAssistanceService {

    // 單例模式
    private static class Holder {
        /**
         * The holder class loads only on the first getInstance call, so the instance is made
         * lazily, and class initialization runs this just once even under concurrent calls.
         */
        private static final AiAssistanceService INSTANCE = new AiAssistanceService();
    }

    public static AiAssistanceService getInstance() {
        return AiAssistanceService.Holder.INSTANCE;
    }

    private AiAssistanceService() {}

    /**
     * Holds Subtitle, Summary and campaign info strings in insertion order; the maps index only
     * subtitles and summaries. Code that iterates this list must hold its lock.
     */
    private final List<Object> assistanceMsgList = Collections.synchronizedList(new ArrayList<>());

    // 以 msgId 為 key 儲存 Subtitle
    private final Map<String, Subtitle> subtitleMap = new ConcurrentHashMap<>();

    // 以 dataId 為 key 儲存 Summary
    private final Map<String, Summary> summaryMap = new ConcurrentHashMap<>();

    /**
     * 新增 Subtitle
     *
     * @param subtitle 要新增的 Subtitle
     */
    public void putSubtitle(Subtitle subtitle) {
        if (subtitle == null || subtitle.getMsgId() == null) {
            throw new IllegalArgumentException("subtitle or subtitle.msgId cannot be null");
        }
        String msgId = subtitle.getMsgId();
        // A repeated msgId replaces both the map entry and the older object's place in the list.
        synchronized (assistanceMsgList) {
            Subtitle previous = subtitleMap.put(msgId, subtitle);
            int index = previous != null ? assistanceMsgList.indexOf(previous) : -1;
            if (index >= 0) {
                assistanceMsgList.set(index, subtitle);
            } else {
                assistanceMsgList.add(subtitle);
            }
        }
    }

    public void putCampaignInfo(String campaignInfo) {
        // Campaign info goes only into the list, so removeByMsgId never removes it; only clearAll
        // does.
        assistanceMsgList.add(campaignInfo);
    }

    /**
     * 新增 Summary
     *
     * @param summary 要新增的 Summary
     */
    public void putSummary(Summary summary) {
        if (summary == null || summary.getDataId() == null) {
            throw new IllegalArgumentException("summary or summary.msgId cannot be null");
        }
        String dataId = summary.getDataId();
        summaryMap.put(dataId, summary);
        assistanceMsgList.add(summary);
    }

    /**
     * 依 msgId 取得對應的 Subtitle
     *
     * @param msgId 訊息 ID
     * @return 對應的 Subtitle，若不存在則回傳 null
     */
    public Subtitle getSubtitle(String msgId) {
        if (msgId == null) {
            return null;
        }
        return subtitleMap.get(msgId);
    }

    /**
     * 依 msgId 取得對應的 Summary
     *
     * @param msgId 訊息 ID
     * @return 對應的 Summary，若不存在則回傳 null
     */
    public Summary getSummary(String msgId) {
        if (msgId == null) {
            return null;
        }
        return summaryMap.get(msgId);
    }

    public List<Object> getAllMessagesSnapshot() {
        synchronized (assistanceMsgList) {
            // Copying under the list's own lock keeps concurrent adds from breaking the copy.
            // Callers can iterate the returned copy without locking.
            return new ArrayList<>(assistanceMsgList);
        }
    }


    /**
     * 移除與指定 msgId 相關的 Subtitle 與 Summary（若存在）
     *
     * @param msgId 訊息 ID
     */
    public void removeByMsgId(String msgId) {
        if (msgId == null) {
            return;
        }
        Subtitle subtitle = subtitleMap.remove(msgId);
        Summary summary = summaryMap.remove(msgId);

        // List removal uses equals, which Subtitle and Summary do not override. It matches the
        // same instance and removes its first occurrence.
        synchronized (assistanceMsgList) {
            if (subtitle != null) {
                assistanceMsgList.remove(subtitle);
            }
            if (summary != null) {
                assistanceMsgList.remove(summary);
            }
        }
    }

    /**
     * 清除所有儲存的 Subtitle 與 Summary
     */
    public void clearAll() {
        subtitleMap.clear();
        summaryMap.clear();
        synchronized (assistanceMsgList) {
            assistanceMsgList.clear();
        }
    }

    /**
     * 回傳目前儲存的 Subtitle 數量
     *
     * @return Subtitle 數量
     */
    public int size() {
        // Counts subtitles only; summaries and campaign info are not included.
        return subtitleMap.size();
    }

}
