package com.zenrador.hardware;

/**
 * ISystem 接口，用来规范系统接口相关的实现
 */

public interface ISystem {

    //静默安装，参数apk路径
    void silenceInstall(String path);

    //更新系统时间，参数毫秒
    boolean updateSystemTime(long currentTime);

    //wifi是否可用
    boolean isWifiEnable();

    //配置wifi是否可用
    void wifiEnable(boolean enable);

    //配置wifi
    void wifiConfig(String ssid, String passwd, String type);

    //以太网是否可用
    boolean isEthernetEnable();

    //使能以太网
    void ethernetEnable(boolean enable);

    //配置以太网
    void ethernetConfig(String mode, String ipAddress, String gateWay, String netMask, String dns1, String dns2);

    //4G网络是否可用
    boolean isMobileNetworkEnable();

    //使能4G网络
    void mobileNetworkEnable(boolean enable);

    //获取所有网络MAC地址
    String[] getMacAddress();

    //重启
    void reboot();

    //系统更新
    void updateSystem();

    //系统恢复出厂设置
    void systemResetFactory();


}
