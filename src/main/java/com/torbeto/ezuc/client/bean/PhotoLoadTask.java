package com.torbeto.ezuc.client.bean;

/**
 * A photo to fetch: the employee, customer, contact or message-channel photo tasks the photo
 * refresh lists take.
 */
public interface PhotoLoadTask {
}
