/*
 * Polls up to ten times, 500 ms apart (about five seconds), until WifiMgr reports a hotspot IP
 * other than "0:0:0:0". It then sends message 1 to the handler; if every try passes without an
 * address, it sends message 2 instead.
 */
package com.lanlevio.tools.transfer.core;

import android.os.Handler;

import com.lanlevio.tools.ToolApp;
import com.lanlevio.tools.transfer.core.utils.WifiMgr;

public class ConnectRunable implements Runnable{
    private static int RETRY_COUNT = 10;
    /**
     * retryCount and isConnect are never reset. A second run() on the same instance therefore
     * sends nothing after a success, and sends message 2 at once after a failure.
     */
    private int retryCount;

    Handler handler;

    private boolean isConnect;

    public ConnectRunable(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (retryCount < RETRY_COUNT && !isConnect) {
            retryCount++;
            try {
                // An interrupt is only printed, and polling continues with the next attempt.
                Thread.sleep(500);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            if(!"0:0:0:0".equals(WifiMgr.getInstance(ToolApp.toolApp).getIpAddressFromHotspot())){
                isConnect = true;
                handler.sendEmptyMessage(1);
            }
        }
        if(!isConnect){
            handler.sendEmptyMessage(2);
        }
    }
}
