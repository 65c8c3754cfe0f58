package com.tm.face.pos.DataChanger;

/** The events DataChangeManager carries. */
public enum Constants {
    update_user_info, get_we_chat_code
}
