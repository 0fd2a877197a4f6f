/*
 * Gives layered Swing panes no-op onCreate, onResume and onStop hooks that subclasses can
 * override.
 */
package com.torbeto.ezuc.client;

import com.torbeto.ezuc.client.util.simulate.Bundle;

import javax.swing.JLayeredPane;

@SuppressWarnings("serial")
public abstract class UCBaseActivity extends JLayeredPane {

    public void onCreate(Bundle savedInstanceState) {}
    
    public void onResume() {}
    
    public void onStop() {}
}
