/*
 * Single callback a panel implements to react to being closed.
 */
package com.torbeto.ezuc.client.customer;

public interface BizPanel {
    
    void onClose();
    
}
