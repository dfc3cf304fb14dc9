/*
 * Receives each page of stored readings during a history read, adds the page size to a running
 * count, and gives the caller the page with total, count and percent progress. It stays in the
 * master's slot across pages; once the count reaches the total, it empties the slot and, if
 * deletion was asked for, queues a DeleteHistoryTask.
 */
package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryPageCallback implements Callback {

  public final HistoryReadCallback readCallback;
  public final int[] currentCount;
  public final int offlineNum;

  public HistoryPageCallback(final HistoryReadCallback readCallback, final int[] currentCount,
      final int offlineNum) {
    this.readCallback = readCallback;
    this.currentCount = currentCount;
    this.offlineNum = offlineNum;
  }

  @Override
  public void onComplete(Map<String, Object> data) {
    ArrayList<SampleData> list = (ArrayList<SampleData>) data.get("data");
    currentCount[0] += list.size();
    Map<String, Object> historyData = new HashMap<>();
    historyData.put("totalCount", offlineNum);
    historyData.put("currentCount", currentCount[0]);
    // Floating division keeps integer division from giving 0 before the last page: 7 of 20 gives
    // 35, and 1 of 3 gives 33 after truncation.
    int progress = (int) (currentCount[0] / (offlineNum * 1.0) * 100);
    historyData.put("progress", progress);
    historyData.put("data", list);
    LogUtils.d(Bp5sDeviceMaster.TAG, LogCommon.getPrefix(readCallback.master.device,
        readCallback.master) + ", " + GSON.toJson(historyData));
    readCallback.callback.onComplete(historyData);

    if (currentCount[0] >= offlineNum) {
      // Emptied before queuing, so the queued deleteAllHistoryData passes its busy check.
      readCallback.master.pendingCallback = null;
      if (readCallback.deleteHistory) {
        readCallback.master.taskQueue.onNext(new DeleteHistoryTask(this));
      }
    }
  }

  @Override
  public void onError(int code, String error) {
    readCallback.callback.onError(code, error);
    // A failed page ends the read and frees the slot.
    readCallback.master.pendingCallback = null;
  }


}
