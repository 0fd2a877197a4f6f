package com.torbeto.ezuc.bean;

/**
 * Gender of an employee; Gson reads it from the JSON by constant name.
 */
public enum LiteGenderType {
	MALE, FEMALE
}
