/*
 * Drives a contactless card reader through the static natives of Ph663NativeMethod and turns their
 * byte buffers into hex strings or byte arrays. Init must run first: it writes "0" to a sysfs GPIO
 * value file, then initializes the native system and device. Each later card operation starts over
 * with a request and an anticollision select, so a card must be in the field on every call. M1
 * block reads and writes then authenticate, while CPU cards are reset and sent APDUs. Failures are
 * logged and reported as null, false or -1.
 */
package com.zenrador.icreader;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CardReadManager {
    private final String TAG = "CardReadManager";
    /**
     * The sysfs GPIO value file that Init writes before it calls any native method.
     */
    public static final String PH663_RST = "/sys/class/gpio/gpio121/value";

    public CardReadManager()
    {

    }
    /**
      * @Description 读卡器初始化
      */
    public int Init() {
        int ret = -1;
        try {
            BufferedWriter bufWriter = null;
            // A failed write is only printed, and Init still goes on to the native calls, so its
            // result depends on the native steps alone.
            bufWriter = new BufferedWriter(new FileWriter(PH663_RST));
            bufWriter.write("0");
            bufWriter.flush();
            bufWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // InitDevice runs only when InitializeSystem returns a positive byte, and its byte result
        // is returned widened to int whatever its value.
        if (Ph663NativeMethod.InitializeSystem() > 0) {
            ret = Ph663NativeMethod.InitDevice();
        } else {
            Log.e(TAG, "Init reader failed");
            return -1;
        }
        return ret;
    }
    /**
      * @Description M1卡读卡号
      */
       public String getCardNum() {
        int ret = -1;
        byte[] cardIDs = new byte[4];
        byte[] cardNumber = new byte[4];
        byte[] cATQ = new byte[2];
        byte[] cSAK = new byte[1];
        byte[] cLen = new byte[1];
        ret = Ph663NativeMethod.PiccRequest((byte) 0x52, cATQ);
        if (ret == 0) {
            ret = Ph663NativeMethod.PiccAnticollSelect(cLen, cardNumber, cSAK);
            if (ret == 0) {
                // A 4-byte UID is reversed into cardIDs, and any other length copies the first
                // four bytes in order. For example, cardNumber 11 22 33 44 with cLen 4 becomes 44
                // 33 22 11 before hex conversion.
                if (cLen[0] == 4) {
                    for (int i = 0; i < 4; i++) {
                        cardIDs[i] = cardNumber[3 - i];
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        cardIDs[i] = cardNumber[i];
                    }
                }
                return Utilities.byte2HexStr(cardIDs);
            } else {
                Log.e(TAG, "PiccAnticollSelect failed");
            }
        } else {
            Log.e(TAG, "PiccRequest failed");
        }
        return null;
    }
    /**
     * @Description M1卡读块
     * @param keyMode 密码类型
     * @param blockNo 区块
     * @param key 区密码
     */
    public byte[] readM1CardChunkData(int keyMode, byte blockNo, byte[] key) {
        // Sixteen bytes are reserved for one block, and this same array is returned on success.
        byte[] outData = new byte[16];
        byte[] cUID = new byte[16];
        byte[] cATQ = new byte[2];
        byte[] cSAK = new byte[1];
        byte[] cLen = new byte[1];
        if (Ph663NativeMethod.PiccRequest((byte) 0x52, cATQ) == 0) {
            if (Ph663NativeMethod.PiccAnticollSelect(cLen, cUID, cSAK) == 0) {
                // Authentication targets the last block of the four-block group holding blockNo.
                // For example, blockNo 5 gives (5/4+1)*4-1 = 7, and so does blockNo 7. Because
                // blockNo is a signed byte, this arithmetic behaves this way for blocks 0 to 127.
                // The sector argument is 0 in both the read and the write.
                if (Ph663NativeMethod.PiccAuthState((byte) ((blockNo / 4 + 1) * 4 - 1), (byte) keyMode, (byte) 0, key) == 0) {
                    if (Ph663NativeMethod.PiccRead(blockNo, outData) == 0) {
                        return outData;
                    } else {
                        Log.e(TAG, "Read block failed");
                        return null;
                    }
                } else {
                    Log.e(TAG, "Auth failed");
                    return null;
                }
            } else {
                Log.e(TAG, "AnticollSelect failed");
                return null;
            }
        } else {
            Log.e(TAG, "Request failed");
            return null;
        }
    }
    /**
    * @Description M1卡写块
    * @param keyMode 密码类型
    * @param blockNo 区块
    * @param key 区密码
    * @param blockData 写入数据
    */
    public boolean writeM1CardChunkData(int keyMode, byte blockNo, byte[] key, byte[] blockData) {
        byte[] cUID = new byte[16];
        byte[] cATQ = new byte[2];
        byte[] cSAK = new byte[1];
        byte[] cLen = new byte[1];
        if (Ph663NativeMethod.PiccRequest((byte) 0x52, cATQ) == 0) {
            if (Ph663NativeMethod.PiccAnticollSelect(cLen, cUID, cSAK) == 0) {
                // Uses the same trailer-block computation as readM1CardChunkData before writing,
                // and blockData goes to the native write without a length check.
                if (Ph663NativeMethod.PiccAuthState((byte) ((blockNo / 4 + 1) * 4 - 1), (byte) keyMode, (byte) 0, key) == 0) {
                    if (Ph663NativeMethod.PiccWrite(blockNo,blockData) == 0) {
                        return true;
                    } else {
                        Log.e(TAG, "Write block failed");
                        return false;
                    }
                } else {
                    Log.e(TAG, "Auth failed");
                    return false;
                }
            } else {
                Log.e(TAG, "AnticollSelect failed");
                return false;
            }
        } else {
            Log.e(TAG, "Request failed");
            return false;
        }
    }
     /**
      * @Description Cpu卡复位
      */
    public String cardCpuReset() {                
        byte[] cATSLen_byte  = new byte[1];
        byte[] cATS_byte     = new byte[16];
        byte[] cUID = new byte[16];
        byte[] cATQ = new byte[2];
        byte[] cSAK = new byte[1];
        byte[] cLen = new byte[1];
        if (Ph663NativeMethod.PiccRequest((byte) 0x52, cATQ) == 0) {
            if (Ph663NativeMethod.PiccAnticollSelect(cLen, cUID, cSAK) == 0) {
                // After select, the native reset fills the 16-byte ATS buffer. All 16 bytes are
                // converted to hex, and cATSLen_byte is not read.
                if(Ph663NativeMethod.ISO14443A_Rst(cATSLen_byte, cATS_byte) == 0) {
                    return Utilities.byte2HexStr(cATS_byte);
                } else {
                    Log.e(TAG, "CpuCardRst failsd");
                    return null;
                }
            } else {
                Log.e(TAG, "PiccAnticollSelect failed");
                return null;
            }
        } else {
            Log.e(TAG, "PiccRequest failed");
            return null;
        }
    }

     /**
      * @Description 发送Cpu卡APDU命令
      * @param cosCmd apdu指令
      */
    public String[] sendAPDU(byte[] cosCmd) {
        String[] returnData = new String[2];
        byte[] rsvCmd = new byte[512];
        // The length comes back as a signed byte, so it is read unsigned; a response without
        // the two status bytes is a failure.
        int len = Ph663NativeMethod.ISO14443_COS(cosCmd.length, cosCmd, rsvCmd) & 0xFF;
        if (len < 2) {
            Log.e(TAG, "ISO14443_COS failed");
            return null;
        }
        // The whole 512-byte receive buffer is converted, and the substring offsets below assume
        // two hex characters per byte. For example, with len 4 the data is characters 0 to 4 and
        // the status word is characters 4 to 8.
        String returnDisplayStr = Utilities.byte2HexStr(rsvCmd);
        // 最后两个字节为状态字，其余为响应数据
        returnData[0] = returnDisplayStr.substring(len*2-4,len*2);
        returnData[1] = returnDisplayStr.substring(0,len*2-4);
        Log.d(TAG,"rsvCmd: " + returnData[1]);
        Log.d(TAG,"rsvCmd: " + returnData[0]);
        return returnData;
    }
    
    /**
     * Encrypts datasource with single DES in ECB mode without padding, so its length must be a
     * multiple of 8. DESKeySpec uses the first 8 bytes of key and throws if fewer are given. Any
     * such failure is printed and becomes a null result.
     */
    public byte[] desCrypto(byte[] datasource, byte[] key)
    {
        try{
            DESKeySpec desKey = new DESKeySpec(key);
            SecretKeyFactory  keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, securekey);
            return cipher.doFinal(datasource);
        }catch(Throwable e){
            e.printStackTrace();
        }
        return null;
    }

}
