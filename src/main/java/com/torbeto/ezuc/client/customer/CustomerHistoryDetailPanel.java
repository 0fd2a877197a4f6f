/*
 * Shows one call-history record as a grid of bold caption labels, each followed by a value label,
 * laid out with GridBagLayout in the constructor. The first row holds date, start, answer and end
 * times and duration across ten columns. Later rows hold direction, phone and result, then agent,
 * summary category, summary outcome and a wrapped read-only note. setData reads epoch-millisecond
 * times, the sType and dType side kinds, a result code, summary ids and a note from a JSONObject,
 * resolving ids through SummaryTreeCache and the result code through CallResultType. clearData is
 * the shared reset that setData runs before any write.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.outboundfilter.CallResultType;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.util.CommonUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of one call-history record, filled from a JSON object by setData. setData first
 * clears the previous record, then writes each label whose key is present.
 */
public class CustomerHistoryDetailPanel extends JPanel {

  /**
   * Both formatters belong to the panel and are reused on every setData call. SimpleDateFormat
   * keeps mutable state, so each must be used from one thread at a time. They format in the JVM
   * default time zone.
   */
  private SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm:ss");
  private SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd");

  private JLabel dateLabel;
  private JLabel startTimeLabel;
  private JLabel answerTimeLabel;
  private JLabel endTimeLabel;
  private JLabel durationLabel;
  private JLabel directionLabel;
  private JLabel phoneLabel;
  private JLabel resultLabel;
  /**
   * Kept as a field, unlike the other captions, because setData retitles it for dial-out or
   * answered calls and clearData restores the generic caption.
   */
  private JLabel agentTitle;
  private JLabel agentLabel;

  //Summary
  private JLabel summaryCategoryLabel;
  private JLabel summaryOutcomeLabel;
  private JTextArea noteArea;

  public CustomerHistoryDetailPanel() {

    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(6, 0, 5, 0),
        BorderFactory.createLineBorder(Color.GRAY)));
    setLayout(new BorderLayout());
    // The inner panel carries the 10-pixel padding and the grid; the outer panel's compound border
    // draws a grey line inside a 6-pixel top gap and a 5-pixel bottom gap.
    JPanel contentPanel = new JPanel();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    contentPanel.setLayout(new GridBagLayout());
    add(contentPanel, BorderLayout.CENTER);
    //Row
    int row = 0;

    JLabel dateTitle = new JLabel();
    dateTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(dateTitle, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    dateTitle.setText(I18NUtil.getString("personalCustomer.history.startDate"));

    dateLabel = new JLabel();
    contentPanel.add(dateLabel, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    JLabel startTimeTitle = new JLabel();
    startTimeTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(startTimeTitle, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    startTimeTitle.setText(I18NUtil.getString("personalCustomer.history.startTime"));

    startTimeLabel = new JLabel();
    contentPanel.add(startTimeLabel, new GridBagConstraints(3, row, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    JLabel answerTimeTitle = new JLabel();
    answerTimeTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(answerTimeTitle, new GridBagConstraints(4, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    answerTimeTitle.setText(I18NUtil.getString("personalCustomer.history.answerTime"));

    answerTimeLabel = new JLabel();
    contentPanel.add(answerTimeLabel, new GridBagConstraints(5, row, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    JLabel endTimeTitle = new JLabel();
    endTimeTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(endTimeTitle, new GridBagConstraints(6, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    endTimeTitle.setText(I18NUtil.getString("personalCustomer.history.endTime"));

    endTimeLabel = new JLabel();
    contentPanel.add(endTimeLabel, new GridBagConstraints(7, row, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    JLabel durationTitle = new JLabel();
    durationTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(durationTitle, new GridBagConstraints(8, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    durationTitle.setText(I18NUtil.getString("personalCustomer.history.talkDuration"));

    durationLabel = new JLabel();
    // Column 9 is the rightmost column and ends row 0, so later value cells span up to column 9 to
    // line up with it.
    contentPanel.add(durationLabel, new GridBagConstraints(9, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));

    //Row
    JLabel directionTitle = new JLabel();
    directionTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(directionTitle, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    directionTitle.setText(I18NUtil.getString("personalCustomer.history.direction"));

    directionLabel = new JLabel();
    contentPanel.add(directionLabel, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    JLabel phoneTitle = new JLabel();
    phoneTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(phoneTitle, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    phoneTitle.setText(I18NUtil.getString("personalCustomer.history.phoneNum"));

    phoneLabel = new JLabel();
    contentPanel.add(phoneLabel, new GridBagConstraints(3, row, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    JLabel resultTitle = new JLabel();
    resultTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(resultTitle, new GridBagConstraints(4, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    resultTitle.setText(I18NUtil.getString("personalCustomer.history.result"));

    resultLabel = new JLabel();
    // Spans columns 5 to 9 with weightx 1, so the result cell takes up extra width and the
    // first-row columns stay at their preferred sizes.
    contentPanel.add(resultLabel, new GridBagConstraints(5, row++, 5, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    //Row
    agentTitle = new JLabel();
    agentTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(agentTitle, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    agentTitle.setText(I18NUtil.getString("personalCustomer.history.agent"));

    agentLabel = new JLabel();
    // Spans columns 1 through 9, so a long agent text is not squeezed into the single narrow
    // column under the date value.
    contentPanel.add(agentLabel, new GridBagConstraints(1, row++, 9, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    //Row
    JLabel categoryTitle = new JLabel();
    categoryTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(categoryTitle, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    categoryTitle.setText(I18NUtil.getString("contact_record_dialog_category"));
    summaryCategoryLabel = new JLabel();
    contentPanel.add(summaryCategoryLabel, new GridBagConstraints(1, row++, 9, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    //Row
    JLabel outcomeTitle = new JLabel();
    outcomeTitle.setFont(UIConstants.FONT_12_BOLD);
    contentPanel.add(outcomeTitle, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    outcomeTitle.setText(I18NUtil.getString("contact_record_dialog_outcome"));
    summaryOutcomeLabel = new JLabel();
    contentPanel.add(summaryOutcomeLabel, new GridBagConstraints(1, row++, 9, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

    //Row
    JLabel noteTitle = new JLabel();
    noteTitle.setFont(UIConstants.FONT_12_BOLD);
    // NORTHEAST keeps the caption at the top of the note row, which is taller than one line.
    contentPanel.add(noteTitle, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    noteTitle.setText(I18NUtil.getString("contact_record_dialog_note"));

    // Four rows by twenty columns is only the preferred size; the grid cell decides the shown
    // size.
    noteArea = new JTextArea(4, 20);
    noteArea.setLineWrap(true);
    noteArea.setWrapStyleWord(true);
    // With opaque set to false, the area does not paint its own background.
    noteArea.setOpaque(false);
    noteArea.setEditable(false);
    JScrollPane scroll = new JScrollPane(noteArea);
    // With line wrap on and no horizontal scrollbar, long notes wrap to the cell width and scroll
    // only vertically.
    scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // This is the only cell with weighty 1 and BOTH fill, so all extra panel height goes to the
    // note area.
    contentPanel.add(scroll, new GridBagConstraints(1, row++, 9, 1, 1, 1, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
  }

  /**
   * sType and dType are required. If either is missing, getString throws JSONException. The
   * handler below logs it, and every label after that point stays empty.
   */
  public void setData(JSONObject item) {
    // Every write below depends on a key being present. Without this reset, an item that lacks
    // aTime would still show the previous record's answer time.
    clearData();

    try {
      if (item.has("sTime")) {
        // sTime is epoch milliseconds, and the same instant fills both the date label and the
        // start-time label. aTime and eTime below give only a time of day, with no date.
        long t = item.getLong("sTime");
        Date d = new Date();
        d.setTime(t);
        dateLabel.setText(dateformatter.format(d));
        startTimeLabel.setText(timeformatter.format(d));
      }

      if (item.has("aTime")) {
        long t = item.getLong("aTime");
        Date d = new Date();
        d.setTime(t);
        answerTimeLabel.setText(timeformatter.format(d));
      }

      if (item.has("eTime")) {
        long t = item.getLong("eTime");
        Date d = new Date();
        d.setTime(t);
        endTimeLabel.setText(timeformatter.format(d));
      }

      // Duration runs from sTime to eTime, not from aTime. For sTime 1000 and eTime 61000, the
      // value 60000 milliseconds is passed to CommonUtil for formatting.
      if (item.has("sTime") && item.has("eTime")) {
        durationLabel.setText(CommonUtil.getDurationMilliSeconds(item.getLong("eTime") - item.getLong("sTime")));
      }

      //source
      String srcType = item.getString("sType");
      if ("TRUNK".equals(srcType)) {
        if (item.has("sExt")) {
          phoneLabel.setText(item.getString("sExt"));
        }
      }

      //destination
      String dstType = item.getString("dType");
      // The destination checks run after the source checks. So when both sides are TRUNK, dDialExt
      // replaces sExt in the phone label and outbound replaces inbound in the direction label.
      // When neither side is TRUNK, both labels stay empty.
      if ("TRUNK".equals(dstType)) {
        if (item.has("dDialExt")) {
          phoneLabel.setText(item.getString("dDialExt"));
        }
      }

      if ("TRUNK".equals(srcType)) {
        directionLabel.setText(I18NUtil.getString("attachdata.direction.inbound"));
      }

      if ("TRUNK".equals(dstType)) {
        directionLabel.setText(I18NUtil.getString("attachdata.direction.outbound"));
      }

      // Agent text comes from the EMPLOYEE side. The source side adds sName and then sExt in
      // parentheses, each only if present, so a record with only sExt 101 gives " (101)" with a
      // leading space.
      StringBuffer agentBuffer = new StringBuffer();
      if ("EMPLOYEE".equals(srcType)) {
        if (item.has("sName")) {
          agentBuffer.append(item.getString("sName"));
        }
        if (item.has("sExt")) {
          agentBuffer.append(" (");
          agentBuffer.append(item.getString("sExt"));
          agentBuffer.append(")");
        }
        agentTitle.setText(I18NUtil.getString("personalCustomer.history.agentDialout"));
      }

      // The destination side adds nothing unless dName is present. Its text follows any source
      // text with no separator: sName A, sExt 101, dName B and dExt 102 give "A (101)B (102)".
      // Because it runs last, its answered caption replaces the dial-out one.
      if ("EMPLOYEE".equals(dstType) && item.has("dName")) {
        agentBuffer.append(item.getString("dName"));
        if (item.has("dExt")) {
          agentBuffer.append(" (");
          agentBuffer.append(item.getString("dExt"));
          agentBuffer.append(")");
        }
        agentTitle.setText(I18NUtil.getString("personalCustomer.history.agentAnswered"));
      }
      // Always written; an empty buffer leaves the label empty.
      agentLabel.setText(agentBuffer.toString());

      if (item.has("result")) {
        // result is an integer code that CallResultType maps to display text.
        int dialResult = item.getInt("result");
        CallResultType callType = CallResultType.getValue(dialResult);
        resultLabel.setText(callType.getCallResult());
      }

      //Summary Category
      StringBuffer summCategoryInfo = new StringBuffer();
      StringBuffer summOutcomeInfo = new StringBuffer();
      // The single sCategoryId comes first, then the comma-separated list. The localized comma is
      // inserted only when text already exists. For example, "3,7" gives item 3, comma, item 7.
      // Empty parts are skipped; each other part must be a plain number: "3, 7" makes
      // Long.parseLong throw NumberFormatException, which the JSONException handler does not catch.
      if (item.has("suCategoryId")) {
        summCategoryInfo.append(SummaryTreeCache.getSummaryItem(item.getLong("suCategoryId")));
      }

      if (item.has("suCategoryIds")) {
        String ids = item.getString("suCategoryIds");
        // String.split drops trailing empty parts, and the loop skips the remaining empty ones, so
        // ",3,,7," yields only 3 and 7.
        String[] idAry = ids.split(",");
        for (String id : idAry) {
          if (id.isEmpty()) {
            continue;
          }
          if (summCategoryInfo.length() != 0) {
            summCategoryInfo.append(I18NUtil.getString("comma"));
          }
          summCategoryInfo.append(SummaryTreeCache.getSummaryItem(Long.parseLong(id)));
        }
      }

      // With no ids the label stays empty.
      if (summCategoryInfo.length() > 0) {
        summaryCategoryLabel.setText(summCategoryInfo.toString());
      }

      //Summary Outcome
      if (item.has("suOutcomeId")) {
        summOutcomeInfo.append(SummaryTreeCache.getSummaryItem(item.getLong("suOutcomeId")));
      }
      if (item.has("suOutcomeIds")) {
        String ids = item.getString("suOutcomeIds");
        String[] idAry = ids.split(",");
        for (String id : idAry) {
          if (id.isEmpty()) {
            continue;
          }
          if (summOutcomeInfo.length() != 0) {
            summOutcomeInfo.append(I18NUtil.getString("comma"));
          }
          summOutcomeInfo.append(SummaryTreeCache.getSummaryItem(Long.parseLong(id)));
        }
      }

      // If nothing was collected, the label stays as clearData emptied it.
      if (summOutcomeInfo.length() > 0) {
        summaryOutcomeLabel.setText(summOutcomeInfo.toString());
      }

      if (item.has("suNote")) {
        // The note is shown as given, wrapped at word boundaries by the area.
        String note = item.getString("suNote");
        noteArea.setText(note);
      }

    } catch (JSONException e) {
      // The exception ends setData without being rethrown; labels written before the failing key
      // keep their new values.
      Log.e(PhoneCustomerHistoryPanel.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
    }

  }

  /**
   * Empties every value label and the note, and restores the generic agent caption that setData
   * may have replaced. It is public, so a caller can blank the panel without supplying a record.
   */
  public void clearData() {
    dateLabel.setText("");
    startTimeLabel.setText("");
    answerTimeLabel.setText("");
    endTimeLabel.setText("");
    durationLabel.setText("");
    directionLabel.setText("");
    phoneLabel.setText("");
    resultLabel.setText("");
    agentTitle.setText(I18NUtil.getString("personalCustomer.history.agent"));
    agentLabel.setText("");
    summaryCategoryLabel.setText("");
    summaryOutcomeLabel.setText("");
    noteArea.setText("");
  }
}
