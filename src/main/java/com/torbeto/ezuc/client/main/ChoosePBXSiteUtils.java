/*
 * Lets the user switch the PBX site their phone uses, from a dialog listing the sites stored in
 * preferences. The constructor runs choose on the Swing event thread, directly when already there
 * or through invokeLater otherwise. choose reads the site list and the current site id, shows a
 * drop-down input dialog, and maps the chosen name back to its site. changeSite is reached only
 * when that site differs from the current one; it stops the phone service, clears the stored phone
 * info, saves the new id, then updates the login site and restarts the SIP request process.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.SiteInfo;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Asks on which of the user's PBX sites the phone works. Creating it opens the choice; a new
 * site is stored, told to the server, and the phone account of that site is fetched so the phone
 * registers there.
 */
public class ChoosePBXSiteUtils {

    public ChoosePBXSiteUtils() {
        if (SwingUtilities.isEventDispatchThread()) {
            choose();
        } else {
            SwingUtilities.invokeLater(this::choose);
        }
    }

    private void choose() {
        Context ctx = UCChatClient.context;
        SiteInfo[] sites = CommonUtil.getJsonDataArray(PreferencesUtil.getSipMyPbxSiteList(ctx));
        // With no stored sites there is nothing to offer, so no dialog opens.
        if (sites == null || sites.length == 0) {
            return;
        }
        long currentSiteId = PreferencesUtil.getSipUsePbxSite(ctx);
        String[] names = new String[sites.length];
        String current = null;
        for (int i = 0; i < sites.length; i++) {
            names[i] = sites[i].getName();
            if (sites[i].getId() == currentSiteId) current = names[i];
        }
        // The dialog returns the chosen name, or null when cancelled; when no site carries the
        // stored id, the first name is preselected.
        Object chosen = JOptionPane.showInputDialog(UCChatClient.getInstance(), I18NUtil.getString("pbx_site_label_choose"),
                I18NUtil.getString("fun_title_pbx_area"), JOptionPane.QUESTION_MESSAGE, null, names, current != null ? current : names[0]);
        if (chosen == null) {
            return;
        }
        // Names are matched back to sites with equals in list order, so if two sites share a name
        // the first of them is taken.
        for (int i = 0; i < sites.length; i++) {
            if (names[i].equals(chosen)) {
                if (sites[i].getId() != currentSiteId) {
                    changeSite(ctx, sites[i].getId());
                }
                return;
            }
        }
    }

    /**
     * The steps run in a fixed order: the phone service stops and the old phone info is cleared
     * before the new site id is saved, and the SIP process restarts only after the login site is
     * updated and the site change is broadcast.
     */
    private void changeSite(Context ctx, long siteId) {
        Log.i(ChoosePBXSiteUtils.class.getSimpleName(), "PBX site chosen: " + siteId);
        BroadcastUtil.sendStopPhoneServiceRequestEvent(ctx, "pbx site changed");
        PreferencesUtil.cleanSipPhoneInfo(ctx);
        // The site id is stored as its decimal string.
        PreferencesUtil.setSipUsePbxSite(ctx, String.valueOf(siteId));
        WebAgent.siteSelectionListRequired = false;
        WebAgent.getInstance().updateLoginSite();
        BroadcastUtil.sendCurrentSiteChanged(ctx);
        WebAgent.getInstance().startSipRequestProcess("pbx site changed");
    }
}
