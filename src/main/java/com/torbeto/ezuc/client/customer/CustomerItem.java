/*
 * Holds one customer record as typed fields plus the JSON object they were read from. setDetail
 * stores that object, then copies each key it finds into the matching field through the setters.
 * It converts the birthday from epoch milliseconds to a Date. getName and getNameNoTitle build
 * display names from title, lastName, otherName and firstName through CustomerNameUtil, and differ
 * only in whether the title is included.
 */
package com.torbeto.ezuc.client.customer;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerItem {

  private Long id;
  private String strId;
  /**
   * A numeric code, not text; CustomerNameUtil looks up its display text through ApplicationCache.
   */
  private Integer title;
  private String lastName;
  private String firstName;
  private String otherName;
  private Integer gender;
  private Date birthday;
  private String identityNumber;
  private String passportNumber;
  private String officePhone;
  private String homePhone;
  private String mobilePhone;
  private String otherPhone;
  private String assistantPhone;
  private Integer level;

  /**
   * The object last passed to setDetail, held as the same reference; getDetail returns that
   * reference.
   */
  private JSONObject detail;

  public Long getId() {
    return id;
  }

  public String getStrId() {
    return strId;
  }

  public Integer getTitle() {
    return title;
  }

  public String getLastName() {
    return lastName;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getOtherName() {
    return otherName;
  }
  public Integer getGender() {
    return gender;
  }

  public Date getBirthday() {
    return birthday;
  }

  public String getIdentityNumber() {
    return identityNumber;
  }

  public String getPassportNumber() {
    return passportNumber;
  }

  public String getOfficePhone() {
    return officePhone;
  }

  public String getHomePhone() {
    return homePhone;
  }

  public String getMobilePhone() {
    return mobilePhone;
  }

  public String getOtherPhone() {
    return otherPhone;
  }

  public String getAssistantPhone() {
    return assistantPhone;
  }

  public Integer getLevel() {
    return level;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setStrId(String strId) {
    this.strId = strId;
  }

  public void setTitle(Integer title) {
    this.title = title;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setOtherName(String otherName) {
    this.otherName = otherName;
  }

  public void setGender(Integer gender) {
    this.gender = gender;
  }

  public void setBirthday(Date birthday) {
    this.birthday = birthday;
  }

  public void setIdentityNumber(String identityNumber) {
    this.identityNumber = identityNumber;
  }

  public void setPassportNumber(String passportNumber) {
    this.passportNumber = passportNumber;
  }

  public void setOfficePhone(String officePhone) {
    this.officePhone = officePhone;
  }

  public void setHomePhone(String homePhone) {
    this.homePhone = homePhone;
  }

  public void setMobilePhone(String mobilePhone) {
    this.mobilePhone = mobilePhone;
  }

  public void setOtherPhone(String otherPhone) {
    this.otherPhone = otherPhone;
  }

  public void setAssistantPhone(String assistantPhone) {
    this.assistantPhone = assistantPhone;
  }

  public void setLevel(Integer level) {
    this.level = level;
  }

  /**
   * Includes the title when its looked-up text is not blank; getNameNoTitle passes false and
   * leaves it out.
   */
  public String getName() {
    return CustomerNameUtil.getCustomerName(title, lastName, otherName, firstName, true);
  }

  public String getNameNoTitle() {
    return CustomerNameUtil.getCustomerName(title, lastName, otherName, firstName, false);
  }

  public JSONObject getDetail() {
    return detail;
  }

  /**
   * Every key is optional. An absent key leaves its field at whatever value it held before, so
   * calling setDetail again on the same item does not clear old values.
   */
  public void setDetail(JSONObject obj) throws JSONException {
    // The object is stored before any parsing. If a later key has the wrong type, its getter
    // throws JSONException to the caller, and by then detail and the earlier fields already hold
    // new values.
    this.detail = obj;

    if (obj.has("id")) {
      setId(obj.getLong("id"));
    }
    if (obj.has("strId")) {
      setStrId(obj.getString("strId"));
    }
    if (obj.has("title")) {
      setTitle(obj.getInt("title"));
    }

    if (obj.has("lastName")) {
      setLastName(obj.getString("lastName"));
    }

    if (obj.has("firstName")) {
      setFirstName(obj.getString("firstName"));
    }

    if (obj.has("otherName")) {
      setOtherName(obj.getString("otherName"));
    }

    if (obj.has("gender")) {
      setGender(obj.getInt("gender"));
    }

    if (obj.has("birthday")) {
      // The value is read as epoch milliseconds and stored as a Date instant; no time zone is
      // applied.
      long t = obj.getLong("birthday");
      Date d = new Date();
      d.setTime(t);
      setBirthday(d);
    }

    if (obj.has("identityNumber")) {
      setIdentityNumber(obj.getString("identityNumber"));
    }

    if (obj.has("passportNumber")) {
      setPassportNumber(obj.getString("passportNumber"));
    }
    if (obj.has("officePhone")) {
      setOfficePhone(obj.getString("officePhone"));
    }
    if (obj.has("homePhone")) {
      setHomePhone(obj.getString("homePhone"));
    }
    if (obj.has("mobilePhone")) {
      setMobilePhone(obj.getString("mobilePhone"));
    }
    if (obj.has("otherPhone")) {
      setOtherPhone(obj.getString("otherPhone"));
    }
    if (obj.has("assistantPhone")) {
      setAssistantPhone(obj.getString("assistantPhone"));
    }

    if (obj.has("level")) {
      setLevel(obj.getInt("level"));
    }
  }
}
