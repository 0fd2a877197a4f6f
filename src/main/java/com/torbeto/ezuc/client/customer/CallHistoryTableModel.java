/*
 * Read-only Swing table model that renders a JSON array of call records in nine columns.
 * setCustomerItems and clear replace the whole array and notify listeners. getValueAt then reads
 * one JSON object per row and builds each cell from its fields: source and destination types,
 * millisecond timestamps, result codes and summary ids. JSON errors are logged; getValueAt then
 * shows an empty cell and getItem returns null.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.outboundfilter.CallResultType;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CallHistoryTableModel extends AbstractTableModel {

    /**
     * Both formatters use the default time zone, so a timestamp shows as local date and time.
     */
    private SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Header labels are resolved once, when the model is built; their order must match the case
     * numbers in getValueAt.
     */
    private String columns[] = {
        I18NUtil.getString("personalCustomer.history.direction"),
        I18NUtil.getString("personalCustomer.history.agent"),
        I18NUtil.getString("personalCustomer.history.phoneNum"),
        I18NUtil.getString("personalCustomer.history.startDate"),
        I18NUtil.getString("personalCustomer.history.startTime"),
        I18NUtil.getString("personalCustomer.history.answerTime"),
        I18NUtil.getString("personalCustomer.history.talkDuration"),
        I18NUtil.getString("personalCustomer.history.result"),
        I18NUtil.getString("personalCustomer.history.summary")
    };
    /**
     * Row source, one JSON object per row; it is only ever replaced whole, never edited in place.
     */
    private JSONArray historyAry;

    public CallHistoryTableModel() {
        historyAry = new JSONArray();
    }
    
    public void clear()
    {
        this.historyAry = new JSONArray();
        fireTableDataChanged();
    }

    /**
     * Keeps the caller's array, not a copy. It must not be null, since getRowCount calls length on
     * it.
     */
    public void setCustomerItems(JSONArray itemList) {
    	historyAry = itemList;
        fireTableDataChanged();
    }
    
    /**
     * Returns the raw record for a row. It returns null when the index is out of range or the
     * entry is not an object, because org.json reports both cases as JSONException.
     */
    public JSONObject getItem(int rowIndex)
    {
        try
        {
            return historyAry.getJSONObject( rowIndex );
        }
        catch ( JSONException e )
        {
            Log.e( PhoneCustomerHistoryPanel.class.getSimpleName(), "ERROR:"+e.getMessage(), e );
            return null;
        }
    }
    
    public int getRowCount() {
        return this.historyAry.length();
    }

    public int getColumnCount() {
        return this.columns.length;
    }

    public String getColumnName(int columnIndex) {
        return columns[columnIndex];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Every cell is rebuilt from the JSON on each call. A record without sType or dType throws
     * JSONException into the catch below and shows an empty cell.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        try
        {
            JSONObject item = historyAry.getJSONObject( rowIndex );
            switch (columnIndex) {
                // A trunk source means inbound; otherwise a trunk destination means outbound.
                // Calls with neither, such as employee to employee, show blank.
                case 0: {

                    String srcType = item.getString("sType");

                    if ( "TRUNK".equals(srcType) )
                        return I18NUtil.getString("attachdata.direction.inbound");

                    String dstType = item.getString("dType");

                    if ( "TRUNK".equals(dstType) )
                        return I18NUtil.getString("attachdata.direction.outbound");

                    return "";

                }
                // Joins each employee side as name plus extension, e.g. sName Ann and sExt 201
                // give "Ann (201)". When both sides are employees, the two parts are appended with
                // no separator. The source extension shows even without sName, but the destination
                // part needs dName.
                case 1: {

                    StringBuffer b = new StringBuffer();

                    String srcType = item.getString("sType");
                    if ( "EMPLOYEE".equals(srcType) )
                    {
                        if ( item.has("sName") )
                            b.append(item.getString("sName"));
                        if ( item.has("sExt") )
                        {
                            b.append(" (");
                            b.append(item.getString("sExt"));
                            b.append(")");
                        }
                    }

                    String dstType = item.getString("dType");
                    if ( "EMPLOYEE".equals(dstType) && item.has("dName") )
                    {
                        b.append( item.getString("dName") );
                        if ( item.has("dExt") )
                        {
                            b.append(" (");
                            b.append(item.getString("dExt"));
                            b.append(")");
                        }
                    }

                    return b.toString();

                }
                // The number comes from the trunk side: the source extension for an inbound call,
                // otherwise the dialed extension for an outbound call.
                case 2: {

                    String srcType = item.getString("sType");
                    
                    if ( "TRUNK".equals(srcType) && item.has("sExt") )
                        return item.getString("sExt");

                    String dstType = item.getString("dType");

                    if ( "TRUNK".equals(dstType) && item.has("dDialExt") )
                        return item.getString("dDialExt");

                    return "";

                }
                // Date and time columns both format the start time sTime, as yyyy-MM-dd and
                // HH:mm:ss.
                case 3: {
                    if ( item.has("sTime") )
                    {
                        long t = item.getLong("sTime");
                        Date d = new Date();
                        d.setTime(t);
                        return dateformatter.format(d);
                    }
                    return "";
                }
                case 4: {
                    if ( item.has("sTime") )
                    {
                        long t = item.getLong("sTime");
                        Date d = new Date();
                        d.setTime(t);
                        return timeformatter.format(d);

                    }
                    return "";
                }
                // Answer time aTime; the column stays blank when the record has none.
                case 5: {

                    if ( item.has("aTime") )
                    {
                        long t = item.getLong("aTime");
                        Date d = new Date();
                        d.setTime(t);
                        return timeformatter.format(d);

                    }
                    return "";
                }
                // Duration is eTime minus sTime in milliseconds; e.g. a start of 1000 and an end
                // of 66000 give 65000, which CommonUtil formats for display.
                case 6: {
                    if ( item.has("sTime") && item.has("eTime") )
                        return CommonUtil.getDurationMilliSeconds( item.getLong("eTime") - item.getLong("sTime") );
                    return "";
                }
                // The numeric result code is mapped through CallResultType to its display text.
                case 7: {

                    if ( item.has("result") )
                    {
                        int dialResult = item.getInt("result");
                        CallResultType callType = CallResultType.getValue( dialResult );
                        return callType.getCallResult();
                    }
                    return "";
                }
                // Joins category labels, outcome labels and the free-text note with " / ", leaving
                // out empty parts. For example, category A, outcomes B and C and note X give "A /
                // B<comma>C / X", where <comma> is the localized comma string.
                case 8: {
                    String summaryNote = null;
                    if ( item.has("suNote") )
                       summaryNote = item.getString("suNote");
                    
                    StringBuffer summCategoryInfo = new StringBuffer();
                    StringBuffer summOutcomeInfo = new StringBuffer();
                    
                    // The single-id and list fields may both be present; the single label comes
                    // first and the list labels follow it, separated by commas.
                    if ( item.has("suCategoryId") )
                       summCategoryInfo.append( SummaryTreeCache.getSummaryItem( item.getLong("suCategoryId") ) );
                    
                    // Holds comma-separated ids such as "3,5". Empty pieces are skipped; each other
                    // piece must parse as a long, because a NumberFormatException is not caught here.
                    if (item.has("suCategoryIds")) {
                        String ids = item.getString("suCategoryIds");
                        String[] idAry = ids.split(",");
                        for (String id : idAry)
                        {
                            if ( id.isEmpty() )
                                continue;
                            if ( summCategoryInfo.length() != 0 )
                                summCategoryInfo.append( I18NUtil.getString("comma") );
                            summCategoryInfo.append( SummaryTreeCache.getSummaryItem( Long.parseLong(id) ) );
                        }
                    }
                    
                    if ( item.has("suOutcomeId") )
                        summOutcomeInfo.append( SummaryTreeCache.getSummaryItem( item.getLong("suOutcomeId") ) );
                    
                    // Merges outcome ids the same way as categories, with the same skipping of
                    // empty pieces and the same parse rule.
                    if ( item.has("suOutcomeIds") ) {
                       String ids = item.getString("suOutcomeIds");
                       String[] idAry = ids.split(",");
                       for ( String id : idAry ) {
                           if ( id.isEmpty() )
                               continue;
                           if ( summOutcomeInfo.length() != 0 )
                               summOutcomeInfo.append( I18NUtil.getString("comma") );
                           summOutcomeInfo.append( SummaryTreeCache.getSummaryItem( Long.parseLong( id ) ) );
                       }
                    }
                    StringBuffer summarybuffer = new StringBuffer();
                    if(summCategoryInfo.length() > 0) {
                        if(summarybuffer.length() > 0) summarybuffer.append(" / ");
                        summarybuffer.append(summCategoryInfo.toString());
                    }
                    
                    if(summOutcomeInfo.length() > 0) {
                        if(summarybuffer.length() > 0) summarybuffer.append(" / ");
                        summarybuffer.append(summOutcomeInfo.toString());
                    }
                    
                    // isNotBlank leaves out null and whitespace-only notes.
                    if (StringUtils.isNotBlank(summaryNote)) {                     
                        if (summarybuffer.length() > 0) summarybuffer.append(" / ");
                        summarybuffer.append(summaryNote);
                    }
                    
                    return summarybuffer.toString();
                }
            }

            // Column indexes above 8 fall through to an empty string.
            return "";
        }
        catch ( JSONException e )
        {
            Log.e( PhoneCustomerHistoryPanel.class.getSimpleName(), "ERROR:"+e.getMessage(), e );
            return "";
        }
    }
}
