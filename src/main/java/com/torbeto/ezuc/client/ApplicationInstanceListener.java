package com.torbeto.ezuc.client;

/**
 * Interface to be implemented by classes who wish to hook onto ApplicationInstanceManager and be notified
 * when another instance of the application is launched.
 * 
 */
public interface ApplicationInstanceListener {

    /**
     * This method is called back when a second instance of the application is launched.
     * 
     */
    public void newInstanceCreated();

}
