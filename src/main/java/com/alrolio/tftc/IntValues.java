/*
 * Mutable static integer settings shared app-wide, with defaults set here.
 */
package com.alrolio.tftc;

/**
 * 整型常量
 */
public class IntValues {
    public static int LANGUAGE_CHOICE = -1;
    public static int PASS_TIME = 15;
    public static int UPDATE_TIME = 5;
    public static int LANGUAGE_CHANGED;
}
