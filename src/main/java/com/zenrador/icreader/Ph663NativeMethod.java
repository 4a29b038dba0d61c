/*
 * Binds Java to the native "spireader" library, with every reader operation exposed as a static
 * native method. Callers such as CardReadManager therefore invoke them on the class without an
 * instance. The library loads once in the static initializer, before any native call can run.
 * getInstance also offers a lazily created singleton using double-checked locking on the class.
 * Most methods return a byte and put their output into arrays the caller supplies, while the spi
 * group passes an int handle between calls.
 */
package com.zenrador.icreader;

public class Ph663NativeMethod {
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it in the unlocked first check.
     */
    private static volatile Ph663NativeMethod instance=null;

    static {
        // If the library can't be loaded, class initialization fails with UnsatisfiedLinkError and
        // none of the natives here can be called.
        System.loadLibrary("spireader");
    }
    public static Ph663NativeMethod getInstance()
    {
        if (null == instance)
        {
            synchronized(Ph663NativeMethod.class)
            {
                if (null == instance)
                {
                    instance = new Ph663NativeMethod();
                }
            }
        }
        return instance;
    }
//导入以下方法都需要在jni文件同名的目录下才可以
    public static native byte InitializeSystem();
    public static native byte InitDevice();
    public static native byte PcdConfig(byte conType);
    public static native byte PcdTransceive(byte snr);
    public static native void PcdSetTmo(byte tmoLength);
    public static native void PcdSetFSD(byte FSD);
    public static native void PcdAntenna(byte type);
    public static native void PcdIdle();
    public static native byte PiccReset();
    /**
     * CardReadManager treats a return of 0 as success for this call and for the other reader calls
     * it makes, and it passes a 2-byte ATQ array.
     */
    public static native byte PiccRequest(byte mode, byte[] ATQ);
    public static native byte PiccAnticoll(byte bCnt, byte[] SNR);
    public static native byte PiccSelect(byte bCnt, byte[] SNR, byte[] SAK);
    public static native byte PiccHaltA();    
    public static native byte PiccAnticollSelect(byte[] uidLen, byte[] uid, byte[] sak);
    public static native byte PiccRequestB(byte afi, byte parm, byte req_code, byte[] atqb);
    public static native byte PiccAttrib(byte[] pupi, byte dsi, byte dri, byte[] cid);
    public static native byte PiccHaltB(byte[] pupi);
    public static native byte PiccTypeA_Rst(byte[] ats, byte[] rsp);
    
    /**
     * 取上电复位后的ats，也叫cpu复位
     * cATSLen_byte-ats长度; cATS_byte-ats
     **/    
    public static native byte ISO14443A_Rst(byte[] cATSLen_byte,byte[] cATS_byte);
    /**
     * Returns the response length as a byte, which CardReadManager masks with 0xFF, and
     * CardReadManager supplies a 512-byte rsp.
     */
    public static native byte ISO14443_COS(int len, byte[] cmd, byte[] rsp);
    /**
     * m1卡验证密码
     **/        
    public static native byte PiccAuthState(byte blk_address, byte dkeyAB, byte sector, byte[] rdkeybuf);
    /**
     * 读出m1每块数据
     **/            
    public static native byte PiccRead(byte blk_address, byte[] rdatabuf);
    public static native byte PiccWrite(byte blk_address, byte[] rdatabuf);   
    public static native byte PiccValue(byte dd_mode, byte blk_address, byte[] recv_data);            
    public static native byte PiccRestore(byte blk_address);
    public static native byte PiccTransfer(byte blk_address);
    
    
    public static native byte StartNfcReaderAutorun();

    public static native String stringFromJNI();

    /**
     * The spi methods share an int handle: spiOpenbyName returns an int, the read and write calls
     * take it as their first argument, and spiClose takes it back.
     */
    public static native int spiOpenbyName(String name,int speed,int mode,int flag);
    public static native byte spiReadByte(int handle,int wordAddr);
    public static native int spiWriteRegByte(int handle,int wordAddr,byte data);
    public static native int spiWriteByte(int handle,byte data);
    public static native int spiWriteBytes(int handle,byte[] data,int num);
    public static native void spiClose(int handle);
}
