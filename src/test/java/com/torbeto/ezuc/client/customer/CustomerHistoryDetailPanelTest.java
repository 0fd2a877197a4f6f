/*
 * Feeds one CustomerHistoryDetailPanel two rows in turn and checks what the second call to setData
 * leaves on screen. The first row has a start and end time, a destination name and extension, and
 * a note. The second has only source keys and a destination type. The test reads back every JLabel
 * text and the note's JTextArea.
 */
package com.torbeto.ezuc.client.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.ezuc.client.SwingFixture.all;
import static com.torbeto.ezuc.client.SwingFixture.find;

import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The detail of a contact-history row: a row without some keys must not keep the previous row's
 * values on screen.
 */
class CustomerHistoryDetailPanelTest {

    @Test
    void aRowWithoutNoteOrTimesShowsNoneOfThePreviousRow() {
        CustomerHistoryDetailPanel panel = new CustomerHistoryDetailPanel();
        panel.setData(new JSONObject().put("sType", "TRUNK").put("sExt", "0227001234").put("dType", "EMPLOYEE")
                .put("dName", "Carol").put("dExt", "1003").put("sTime", 1765980000000L).put("eTime", 1765980125000L)
                .put("suNote", "New order for 20 boxes"));
        // Formatted in the JVM's default zone, so the expected day is the same text the first row
        // must show wherever the test runs.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1765980000000L));
        assertTrue(texts(panel).contains(date));

        // No dName, dExt, sTime, eTime or suNote here: each value the first row showed for them
        // must be cleared, not carried over.
        panel.setData(new JSONObject().put("sType", "TRUNK").put("sExt", "0933555666").put("dType", "EMPLOYEE"));

        List<String> second = texts(panel);
        assertFalse(second.contains(date));
        assertFalse(second.contains("Carol (1003)"));
        assertTrue(second.contains("0933555666"));
        assertEquals("", ((JTextArea) find(panel, JTextArea.class::isInstance)).getText());
    }

    private static List<String> texts(Container root) {
        List<String> out = new ArrayList<>();
        for (JLabel label : all(root, JLabel.class)) {
            // A null label text counts as empty, so the contains checks never meet a null element.
            out.add(label.getText() == null ? "" : label.getText());
        }
        return out;
    }
}
