/*
 * Receives each DataChangeManager event with its value. LoginActivity implements it to get the
 * WeChat auth code.
 */
package com.tm.face.pos.DataChanger;

public interface DataChangeCallBack {
    void change(Constants constants, Object value);
}
