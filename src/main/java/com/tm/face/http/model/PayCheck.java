/*
 * An order's pay_status. PayCardActivity treats "1" as paid.
 */
package com.tm.face.http.model;

public class PayCheck {
    private String pay_status;

    public String getPay_status() {
        return pay_status;
    }
}
