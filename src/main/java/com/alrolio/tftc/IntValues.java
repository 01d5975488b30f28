package com.alrolio.tftc;

/**
 * 整型常量
 */
public class IntValues {
    public static int UNSET = -1;
    public static int FIRST = 15;
    public static int SECOND = 5;
    public static int THIRD;
}
