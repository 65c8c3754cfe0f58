package com.tm.face.pos.DataChanger;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each event to every registered screen.
 */
public class DataChangeManager {
    private static final DataChangeManager manager = new DataChangeManager();
    private final List<DataChangeCallBack> callBacks = new ArrayList<>();

    public static DataChangeManager get() {
        return manager;
    }

    public void registerChangCallBack(DataChangeCallBack callBack) {
        callBacks.add(callBack);
    }

    public void unregisterChangCallBack(DataChangeCallBack callBack) {
        callBacks.remove(callBack);
    }

    public void change(Constants constants, Object value) {
        // A copy: a screen may unregister while it handles the event.
        for (DataChangeCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.change(constants, value);
        }
    }
}
