/*
 * Send-print-job request that names the order by print_order_id.
 */
package com.selnolin.lensuncustomizpro.body;

public class PrintSendBody {

    public String print_order_id;
}
