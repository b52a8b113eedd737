/*
 * Plain base class holding only private fields, initialized to zero, null or false.
 */
package com.privozo.ui.text;

public class TextBuffer {
    private int offset  = 0;
    private StringBuffer buffer = null;
    private int length = 0;
    private boolean done = false;
}
