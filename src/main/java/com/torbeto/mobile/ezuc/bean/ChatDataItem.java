package com.torbeto.mobile.ezuc.bean;

/**
 * 用於Chat message的聊天視窗顯示
 */
public interface ChatDataItem {
	
}
