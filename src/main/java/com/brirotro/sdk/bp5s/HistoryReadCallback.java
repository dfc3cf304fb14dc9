/*
 * First stage of a history read: gets the stored-record count, answers at once with an empty map
 * when it is zero or less, and otherwise installs a page callback with a fresh counter and asks
 * the device for the records.
 */
package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.Callback;

import java.util.HashMap;
import java.util.Map;

public class HistoryReadCallback implements Callback {

  public final Bp5sDeviceMaster master;
  public final Callback callback;
  public final boolean deleteHistory;

  public HistoryReadCallback(final Bp5sDeviceMaster master, final Callback callback,
      final boolean deleteHistory) {
    this.master = master;
    this.callback = callback;
    this.deleteHistory = deleteHistory;
  }

  @Override
  public void onComplete(Map<String, Object> data) {
    int offlineNum = (int) data.get("offlineNum");
    if (offlineNum <= 0) {
      callback.onComplete(new HashMap<>());
      master.pendingCallback = null;
      return;
    }

    final int[] currentCount = {0};
    // Set after reportComplete has already emptied the slot, so this assignment is kept.
    master.pendingCallback = new HistoryPageCallback(this, currentCount, offlineNum);
    master.control.getOfflineData();
  }

  @Override
  public void onError(int code, String error) {
    callback.onError(code, error);
  }
}
