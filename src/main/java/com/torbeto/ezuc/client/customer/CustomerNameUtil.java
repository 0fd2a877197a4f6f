/*
 * Builds a customer display name from a title code and three name parts, treating null parts as
 * empty. If any name part contains Han characters, last and first name are joined without a space,
 * and the other name follows in parentheses. Otherwise first, other and last name are joined with
 * spaces. The title text, looked up through ApplicationCache, goes before the name, or after it
 * when the title contains Han characters.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.cc.ApplicationCache;

import org.apache.commons.lang3.StringUtils;

public class CustomerNameUtil {
  public static String getCustomerName(Integer title, String lastName, String otherName, String firstName, boolean hasTitle) {
    StringBuffer nameBuffer = new StringBuffer();
    String titleTemp = "";
    String lastNameTemp = "";
    String otherNameTemp = "";
    String firstNameTemp = "";

    if(title != null) {
      titleTemp = ApplicationCache.getInstance().getTitle(title);
    }

    if(lastName!=null) {
      lastNameTemp = lastName;
    }
    if(otherName != null) {
      otherNameTemp = otherName;
    }
    if(firstName != null) {
      firstNameTemp = firstName;
    }

    // The short-circuit order keeps a null or blank title text out of containsHanScript.
    if (hasTitle && StringUtils.isNotBlank(titleTemp) && !containsHanScript(titleTemp)) {
      nameBuffer.append(titleTemp);
    }

    if (containsHanScript(lastNameTemp) || containsHanScript(firstNameTemp) || containsHanScript(otherNameTemp)) {
      if (nameBuffer.length() > 0) {
        nameBuffer.append(" ");
      }
      nameBuffer.append(lastNameTemp);
      nameBuffer.append(firstNameTemp);
      if (StringUtils.isNotBlank(otherNameTemp)){
        nameBuffer.append(" (");
        nameBuffer.append(otherNameTemp);
        nameBuffer.append(")");
      }
    } else {
      if (StringUtils.isNotBlank(firstNameTemp)) {
        if (nameBuffer.length() > 0) {
          nameBuffer.append(" ");
        }
        nameBuffer.append(firstNameTemp);
      }
      // A space is added whenever the buffer is non-empty, even if the next part is blank. Title
      // text Mr, first name John, last name Smith and no other name give "Mr John  Smith", with
      // two spaces.
      if (nameBuffer.length() > 0) {
        nameBuffer.append(" ");
      }
      if (StringUtils.isNotBlank(otherNameTemp)) {
        nameBuffer.append(otherNameTemp);
      }
      if (nameBuffer.length() > 0) {
        nameBuffer.append(" ");
      }
      if (StringUtils.isNotBlank(lastNameTemp)) {
        nameBuffer.append(lastNameTemp);
      }
    }
    if (hasTitle && StringUtils.isNotBlank(titleTemp) && containsHanScript(titleTemp)) {
      nameBuffer.append(" ");
      nameBuffer.append(titleTemp);
    }
    return nameBuffer.toString();
  }

  /**
   * Walks the string by code point, so a Han character outside the Basic Multilingual Plane is
   * tested as one character rather than two surrogates. A null argument throws
   * NullPointerException.
   */
  public static boolean containsHanScript(String s) {
    int i = 0;
    while(i<s.length()) {
      int codepoint = s.codePointAt(i);
      i += Character.charCount(codepoint);
      if (Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.HAN) {
        return true;
      }
    }
    return false;
  }
}
