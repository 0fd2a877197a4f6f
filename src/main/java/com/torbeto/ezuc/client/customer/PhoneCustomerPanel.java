/*
 * Builds a read-only customer detail form from the customer JSON carried by a call's data bean.
 * Each section is a colored title row followed by label/value rows. These sit on a five-column
 * grid: columns 0 to 3 hold up to two label/value pairs, and column 4 is a spacer that absorbs
 * spare width. Field labels and data types come from the schema map in ApplicationCache, and
 * getFieldValue turns each raw JSON value into display text. refreash rebuilds the whole form from
 * the same bean.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCustomerPanel extends JPanel {

	private Color titleColor = new Color(213, 226, 243);

	/**
	 * Source of the customer JSON and agent name. When it is null, customerObj stays empty and
	 * every field shows an empty string.
	 */
	private AttachDataBean mCallDataBean;

	public PhoneCustomerPanel(AttachDataBean callDataBean){
		mCallDataBean =callDataBean;
		initView();
	}

    private JPanel contentPanel;
    /**
     * Starts empty so getFieldValue finds no keys and returns "" when there is no bean or customer
     * detail.
     */
    private JSONObject customerObj = new JSONObject();
    private String agentName;

	/**
	 * removeAll must come first, because initView adds a new scroll pane and every row again.
	 * Without it, the old components would remain beside the new ones.
	 */
	public void refreash(){
		removeAll();
		initView();
	}
	public void initView() {
		this.setBorder(BorderFactory.createEmptyBorder(6, 8, 6,
				8));
		if(mCallDataBean != null) {
			// Reread on every build, so refreash picks up the bean's current customer detail; a
			// null detail becomes an empty object.
			customerObj = mCallDataBean.getCustomerDetail() != null ? mCallDataBean.getCustomerDetail() : new JSONObject();
			agentName=mCallDataBean.getAgentName()!=null?mCallDataBean.getAgentName():"";
		}
		setLayout(new BorderLayout());
		JScrollPane mainScrollPanel=new JScrollPane();
		mainScrollPanel.getVerticalScrollBar().setUnitIncrement(30);
		add(mainScrollPanel,BorderLayout.CENTER);
		mainScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		contentPanel=new JPanel();
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setLayout(new GridBagLayout());
		mainScrollPanel.setViewportView(contentPanel);
		// Grid row counter; each helper call takes y++, so rows appear in the order of the calls.
		int y=0;
		addTitle(y++,"personalCustomer.newForm.baseInfo");
		// The last two arguments are top and bottom insets: 20 on a section's first and last rows,
		// 5 between rows.
		addTwoField(ColumnType.CUSTOMER_STRID,ColumnType.CUSTOMER_TITLE,y++,20,5);
		addTwoField(ColumnType.CUSTOMER_LASTNAME,ColumnType.CUSTOMER_GENDER,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_OTHERTNAME,ColumnType.CUSTOMER_IDENTITY_NUMBER,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_FIRSTNAME,ColumnType.CUSTOMER_PASSPORT_NUMBER,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_BIRTHDAY,ColumnType.CUSTOMER_HOBBY,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_CORPORATION,ColumnType.CUSTOMER_DEPT,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_BIZ_TITLE,ColumnType.CUSTOMER_BIZ_DUTY,y++,5,20);

		addTitle(y++,"personalCustomer.newForm.customInfo");
		// Pairs the enabled custom fields two per row, with f1 holding a left field that is
		// waiting for its partner. For fields A, B, C: A waits, then (A,B) is added with top 20
		// (cindex 0) and bottom 5 (cx=1, not last). C then waits and is added alone after the loop
		// with top 5 and bottom 20. For just A and B, the single row gets 20 on both sides. An
		// empty list leaves only the section title.
		int cindex=0;
		CustomerField f1=null;
		ArrayList<CustomerField> list=ApplicationCache.getInstance().customEnableList;
		for(int cx=0;cx<list.size();cx++){
			CustomerField f=list.get(cx);
			if(f1!=null){
				addTwoField(f1.getColumnType(),f.getColumnType(),
						y++,cindex==0?20:5,cx==list.size()-1?20:5);
				f1=null;
				cindex++;
			}else{
				f1=f;
			}
		}
		// An odd field count leaves one field unpaired; it gets a row to itself, closing the
		// section with a bottom inset of 20.
		if(f1!=null){
			addTwoField(f1.getColumnType(),null,y++,5,20);
		}


		addTitle(y++,"personalCustomer.newForm.contactInfo");
		addTwoField(ColumnType.CUSTOMER_MOBILEPHONE,ColumnType.CUSTOMER_OFFICEPHONE,y++,20,5);
		addTwoField(ColumnType.CUSTOMER_HOMEPHONE,ColumnType.CUSTOMER_OTHERPHONE,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_FAX,null,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_EMAIL,ColumnType.CUSTOMER_OTHEREMAIL,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_COMMUNICATION_TYPE_1,ColumnType.CUSTOMER_COMMUNICATION_NUMBER_1,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_COMMUNICATION_TYPE_2,ColumnType.CUSTOMER_COMMUNICATION_NUMBER_2,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_ASSISTANT_NAME,ColumnType.CUSTOMER_ASSISTANT_PHONE,y++,5,20);

		addTitle(y++,"personalCustomer.newForm.addressInfo");
		addOneField(ColumnType.CUSTOMER_ADDRESS_1,y++,20,5);
		addTwoField(ColumnType.CUSTOMER_CITY_1,ColumnType.CUSTOMER_PROVINCE_1,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_COUNTRY_1,ColumnType.CUSTOMER_POST_CODE_1,y++,5,5);
		addOneField(ColumnType.CUSTOMER_ADDRESS_2,y++,20,5);
		addTwoField(ColumnType.CUSTOMER_CITY_2,ColumnType.CUSTOMER_PROVINCE_2,y++,5,5);
		addTwoField(ColumnType.CUSTOMER_COUNTRY_2,ColumnType.CUSTOMER_POST_CODE_2,y++,5,20);

		addTitle(y++,"personalCustomer.newForm.blockInfo");
		addTwoField(ColumnType.CUSTOMER_BLOCK_CALL,ColumnType.CUSTOMER_BLOCK_EMAIL,y++,20,5);
		addOneFieldArea(ColumnType.CUSTOMER_BLOCK_MEMO,y++,5,20);


		addTitle(y++,"personalCustomer.newForm.bizInfo");
		addTwoField(ColumnType.CUSTOMER_SOURCE,ColumnType.CUSTOMER_LEVEL,y++,20,5);
		addTwoField(ColumnType.CUSTOMER_AGENT,null,y++,5,5);
		addOneFieldArea(ColumnType.CUSTOMER_REMARK,y++,5,40);

		// Invisible filler spanning all five columns with vertical weight, which pushes the form
		// rows to the top when the viewport is taller than the form.
		JPanel jp=new JPanel();
		jp.setOpaque(false);
		contentPanel.add(jp,new GridBagConstraints(0,y++, 5, 1, 1d, 5d,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
				0, 0));
	}


	/**
	 * Puts the first field in columns 0 and 1 and the second in columns 2 and 3; a null column
	 * leaves its half empty. Each non-null column must have an entry in schameMap, or f1.getName()
	 * throws a NullPointerException.
	 */
	private void addTwoField(ColumnType firstColumn,ColumnType secondColumn,int y,int top,int bottom){
		Border border=BorderFactory.createLineBorder(Color.LIGHT_GRAY);
		if(firstColumn!=null) {

			CustomerField f1 = ApplicationCache.getInstance().schameMap.get(firstColumn);
			String value1=getFieldValue(f1);
			JLabel labelOne=new JLabel(f1.getName());
			contentPanel.add(labelOne,new GridBagConstraints(0,y, 1, 1, 0d, 0d,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5),
					0, 0));
			// Twenty columns sets the preferred width; the field is transparent and not editable,
			// so it is for display only.
			JTextField valueOne=new JTextField(value1,20);
			valueOne.setOpaque(false);
			valueOne.setBorder(border);
			valueOne.setEditable(false);
			contentPanel.add(valueOne,new GridBagConstraints(1,y, 1, 1, 0d, 0d,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25),
					0, 0));
		}
		if(secondColumn!=null) {
			CustomerField f2=ApplicationCache.getInstance().schameMap.get(secondColumn);
			String value2=getFieldValue(f2);
			JLabel labelTwo=new JLabel(f2.getName());
			contentPanel.add(labelTwo,new GridBagConstraints(2,y, 1, 1, 0d, 0d,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 25, bottom, 5),
					0, 0));
			JTextField valueTwo=new JTextField(value2,20);
			valueTwo.setOpaque(false);
			valueTwo.setBorder(border);
			valueTwo.setEditable(false);
			contentPanel.add(valueTwo,new GridBagConstraints(3,y, 1, 1, 0d, 0d,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25),
					0, 0));
		}
		// The spacer in column 4 is the only cell with horizontal weight in the row. It takes all
		// spare width, keeping the pairs left-aligned at their natural size.
		JPanel spacer=new JPanel();
		spacer.setOpaque(false);
		contentPanel.add(spacer,new GridBagConstraints(4,y, 1, 1, 1d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5),
				0, 0));
	}

	/**
	 * Like addTwoField but with a single value field spanning grid columns 1 to 3, for long values
	 * such as addresses.
	 */
	private void addOneField(ColumnType column,int y,int top,int bottom){
		Border border=BorderFactory.createLineBorder(Color.LIGHT_GRAY);
		if(column!=null) {

			CustomerField f1 = ApplicationCache.getInstance().schameMap.get(column);
			String value1=getFieldValue(f1);
			JLabel labelOne=new JLabel(f1.getName());
			contentPanel.add(labelOne,new GridBagConstraints(0,y, 1, 1, 0d, 0d,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5),
					0, 0));
			JTextField valueOne=new JTextField(value1,51);
			valueOne.setOpaque(false);
			valueOne.setBorder(border);
			valueOne.setEditable(false);
			contentPanel.add(valueOne,new GridBagConstraints(1,y, 3, 1, 0d, 0d,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25),
					0, 0));
		}
		JPanel spacer=new JPanel();
		spacer.setOpaque(false);
		contentPanel.add(spacer,new GridBagConstraints(4,y, 1, 1, 1d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5),
				0, 0));

	}

	/**
	 * Same layout as addOneField but uses a four-row text area for multi-line values such as
	 * memos.
	 */
	private void addOneFieldArea(ColumnType column,int y,int top,int bottom){
		Border border=BorderFactory.createLineBorder(Color.LIGHT_GRAY);
		if(column!=null) {

			CustomerField f1 = ApplicationCache.getInstance().schameMap.get(column);
			String value1=getFieldValue(f1);
			JLabel labelOne=new JLabel(f1.getName());
			contentPanel.add(labelOne,new GridBagConstraints(0,y, 1, 1, 0d, 0d,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5),
					0, 0));
			JTextArea valueOne=new JTextArea(value1,4,50);
			valueOne.setBorder(border);
			valueOne.setOpaque(false);
			valueOne.setEditable(false);
			contentPanel.add(valueOne,new GridBagConstraints(1,y, 3, 1, 0d, 0d,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25),
					0, 0));
		}
		JPanel spacer=new JPanel();
		spacer.setOpaque(false);
		contentPanel.add(spacer,new GridBagConstraints(4,y, 1, 1, 1d, 0d,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5),
				0, 0));

	}

	/**
	 * Returns "" when the key is absent, and otherwise formats by data type. INT fields with enum
	 * data show the matching item's name, falling back to the number: with {1 maps to an item
	 * named "VIP"}, 1 gives "VIP" and 7 gives "7". The agent column still goes through getLong, so
	 * a non-numeric value fails and yields "". DATETIME values are read as epoch milliseconds and
	 * formatted with the field's format pattern. Any other data type also returns "".
	 */
	private String getFieldValue(CustomerField f){
		if(!customerObj.has(f.getColumnType().getColumnName())){
			return "";
		}
		try {
			if (f.getDataType() == FieldDataType.STRING) {
				return customerObj.getString(f.getColumnType().getColumnName());
			} else if (f.getDataType() == FieldDataType.INT) {
				int v = customerObj.getInt(f.getColumnType().getColumnName());
				if (!f.isEnumData()) {
					return String.valueOf(v);
				} else {
					CustomerFieldItem item=f.getEnumMap().get(v);
					if(item==null){
						return String.valueOf(v);
					}
					return item.getName();
				}
			} else if (f.getDataType() == FieldDataType.LONG) {
				long v = customerObj.getLong(f.getColumnType().getColumnName());
				if(f.getColumnType()==ColumnType.CUSTOMER_AGENT){
					return agentName;
				}
				return String.valueOf(v);
			} else if (f.getDataType() == FieldDataType.DATETIME) {

				long timestamp = customerObj.getLong(f.getColumnType().getColumnName());
				Date date=new Date();
				date.setTime(timestamp);
				SimpleDateFormat sdf=new SimpleDateFormat(f.getFormatDesc());
				return sdf.format(date);
			}
		}catch(JSONException e){
			// A value of the wrong JSON type is logged, and the method falls through to return "".
			Log.e(PhoneCustomerPanel.class.getSimpleName(),"ERROR:"+e.getMessage(),e);
		}
		return "";
	}
	/**
	 * Adds a section header row spanning all five grid columns, with its text looked up by I18N
	 * key and a tinted background.
	 */
	private void addTitle(int y,String key){
		//line title
		JPanel groupTitle = new JPanel();

		groupTitle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5,
				5));
		groupTitle.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JLabel titleLabel= new JLabel();

		titleLabel.setText(I18NUtil.getString(key));
		groupTitle.add(titleLabel);

		groupTitle.setBackground(titleColor);
		contentPanel.add(groupTitle, new GridBagConstraints(0, y,
					5, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
					0, 0));
	}

}
