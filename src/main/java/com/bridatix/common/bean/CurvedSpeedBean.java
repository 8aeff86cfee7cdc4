/*
 * Declares an empty type with no fields or methods.
 */
package com.bridatix.common.bean;

public class CurvedSpeedBean {

}
