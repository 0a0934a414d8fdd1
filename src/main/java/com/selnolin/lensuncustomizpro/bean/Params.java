/*
 * Static globals visible across the process: a shared Activity reference and an int that defaults
 * to 1.
 */
package com.selnolin.lensuncustomizpro.bean;

import android.app.Activity;

public class Params {

     public static Activity main;

    public static int Fragment1 = 1;

}
