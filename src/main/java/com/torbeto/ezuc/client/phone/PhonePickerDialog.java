/*
 * Modal dialog that asks the user to pick one Node from a list and returns it. showDialog fills
 * the list model, resets mOK and calls setVisible(true), which blocks while the modal dialog is
 * open. Selecting a row starts a 500 ms one-shot Swing Timer that sets mOK and disposes the
 * dialog, so showDialog then returns the selected node. Cancel and ESC dispose with mOK false, and
 * the result is null.
 */
package com.torbeto.ezuc.client.phone;

import com.torbeto.ezuc.client.bean.Node;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.component.PhoneNodeCellRenderer;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PhonePickerDialog extends GenericDialog implements ListSelectionListener {
    private JPanel panelContent;
    private JScrollPane jScrollPane1;
    private JList<Node> listContact;
    private JPanel jPanel1;
    private JLabel lblTitle;
    private JButton btnCancel;

    /**
     * Set true only by the selection timer. showDialog reads it after the blocking setVisible
     * returns.
     */
    private boolean mOK = false;
    /**
     * DefaultComboBoxModel also implements ListModel, so it serves as the JList's model here.
     */
    private DefaultComboBoxModel<Node> listModelContact = new DefaultComboBoxModel<Node>();
    private List<Node> mCandidateNodes;
    private boolean mShowSite = false;
    /**
     * Displays this JDialog on its own.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
    			JFrame frame = new JFrame();
                PhonePickerDialog inst = new PhonePickerDialog(frame,false);
                inst.setVisible(true);
            }
        });
    }
    
    /**
     * mShowSite must be set before initGUI, because it is read only once, when the cell renderer
     * is built.
     */
    public PhonePickerDialog(JFrame frame, boolean showSite) {
        super(frame);
        mShowSite = showSite;
        initGUI();
    }
    
    private void initGUI() {
        try {
            this.setTitle(I18NUtil.getAppName());
            this.setModal(true);
            this.setLocationRelativeTo(null);
	            panelContent = new JPanel();
	            GridBagLayout panelContentLayout = new GridBagLayout();
	            getContentPane().add(panelContent, BorderLayout.CENTER);
	            panelContent.setLayout(panelContentLayout);
	            panelContent.setBackground(Color.WHITE);
	            lblTitle = new JLabel();
	            panelContent.add(lblTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
	            lblTitle.setText(I18NUtil.getString("call_title_select_number_to_call"));
	            
	            	jScrollPane1 = new JScrollPane();
	            	// Each scroll-wheel or arrow step moves the list 60 pixels.
	            	jScrollPane1.getVerticalScrollBar().setUnitIncrement(60);
	            	
		            panelContent.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 10, 0, 10), 0, 0));
		            	listContact = new JList<Node>();
		            	jScrollPane1.setViewportView(listContact);
		            	listContact.setCellRenderer(new PhoneNodeCellRenderer(mShowSite));
		            	listContact.setModel(listModelContact);
		            	// Single selection means getSelectedValue in showDialog is the one chosen
		            	// node.
		            	listContact.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		            	listContact.getSelectionModel().addListSelectionListener(this);
		            jPanel1 = new JPanel();
		            FlowLayout jPanel1Layout = new FlowLayout();
		            jPanel1Layout.setAlignment(FlowLayout.RIGHT);
		            jPanel1Layout.setHgap(10);
		            jPanel1.setLayout(jPanel1Layout);
		            panelContent.add(jPanel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		            jPanel1.setOpaque(false);
		            	btnCancel = new JButton();
		            	jPanel1.add(btnCancel);
		            	btnCancel.setText(I18NUtil.getString("common_btn_cancel"));
		            	btnCancel.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent evt) {
								btnCancelActionPerformed(evt);
							}
		            		
		            	});
            this.setSize(280, 200);
        } catch (Exception e) {
	    	e.printStackTrace();
        }
    }
    
    /**
     * Cancel and ESC both clear mOK before disposing, so showDialog returns null.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
    	mOK = false;
    	dispose();
    }
    
    @Override
    protected void onESCPressed() {
    	mOK = false;
		dispose();
	}
    
    /**
     * candidateNodes must not be null, because the for-each over it would throw. An empty list
     * shows no rows, leaving only Cancel or ESC to close the dialog.
     */
    public Node showDialog(List<Node> candidateNodes) {
    	mCandidateNodes = candidateNodes;
        
    	listModelContact.removeAllElements();
    	for (Node candidate:mCandidateNodes){
    		listModelContact.addElement(candidate);
    	}
    	
    	// mOK is reset before each showing so a pick from an earlier call cannot make this call
    	// return a value.
    	mOK = false;
		setVisible(true);
	    if (mOK) {
	    	return listContact.getSelectedValue();
	    }
	    return null;
    }
    
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The null check skips selection events that leave nothing selected, so only a real pick
		// schedules the close.
		Node node = listContact.getSelectedValue();
		if (node!=null) {
			// Close shortly after a selection so the choice is visible
			Timer timer = new Timer(500,new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
						mOK = true;
						dispose();	
				}
			});
			// The timer fires once, so dispose is not repeated every 500 ms.
			timer.setRepeats(false);
			timer.start();
		}
	}
}
