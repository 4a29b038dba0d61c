/*
 * Declares a scanner lifecycle: init, startScan with a StringListener, stopScan, then release.
 */
package com.zenrador.hardware;

import com.zenrador.listener.StringListener;

public interface IScan {

    //初始化扫码器
    void init();
    //开始扫描
    void startScan(StringListener listener);
    //停止扫描
    void stopScan();
    //释放资源
    void release();
}
