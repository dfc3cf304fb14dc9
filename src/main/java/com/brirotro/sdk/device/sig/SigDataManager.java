/*
 * Process-wide relay holding one callback for blood-pressure data and one for glucose data,
 * passing each incoming map to the matching callback. Registering replaces any earlier callback,
 * and a notify with no callback registered drops the map.
 */
package com.brirotro.sdk.device.sig;

import com.brirotro.sdk.Callback;

import java.util.Map;

public class SigDataManager {

   private Callback m_sigBPdataCB = null;
   private Callback m_sigGlucosedataCB = null;


   private SigDataManager(){}
    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile SigDataManager INSTANCE;

    public static SigDataManager getInstance() {
        if (INSTANCE == null) {
            // double check
            synchronized (SigDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SigDataManager();
                }
            }
        }
        return INSTANCE;
    }

  public void notifySigBPData(Map<String,Object> map){
       if(m_sigBPdataCB != null){
           m_sigBPdataCB.onDataPost(map);
       }
   }

   public void notifySigGlucoseData(Map<String,Object> map){
        if(m_sigGlucosedataCB != null){
            m_sigGlucosedataCB.onDataPost(map);
        }
    }

   public void regSigBPDataCallBack(Callback cb){
       m_sigBPdataCB = cb;
    }

    public void regSigGlucoseDataCallBack(Callback cb){
        m_sigGlucosedataCB = cb;
    }

}
