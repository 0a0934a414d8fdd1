/*
 * Printer status request that identifies the device by terminal_code.
 */
package com.selnolin.lensuncustomizpro.body;

public class PrinterStatusBody {

    public String terminal_code;
}
