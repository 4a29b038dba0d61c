/*
 * Holds one process-wide registry object, created lazily by getInstance, through which callers
 * share four hardware helpers: key codes, the card reader, the scanner and the system manager.
 * Each helper is stored only when its setter is called, and a later set replaces the earlier one
 * without any check. A getter returns null until its setter has run, so setup code must register
 * the helpers before others read them.
 */
package com.zenrador;

import com.zenrador.icreader.CardReadManager;
import com.zenrador.keyboard.KeycodeImpl;
import com.zenrador.scanner.ScannerManagerImpl;
import com.zenrador.system.SystemManager;

public class BZHelperFunc
{
    private ScannerManagerImpl scannerManager;
    private SystemManager systemManager;
    private CardReadManager  cardReadManager;
    private KeycodeImpl keycode;

    private static BZHelperFunc instance;

    public static BZHelperFunc getInstance()
    {
        if (null == instance)
        {
            synchronized(BZHelperFunc.class)
            {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (null == instance)
                {
                    instance = new BZHelperFunc();
                }
            }
        }
        return instance;
    }

    public void setKeyBoardManagerImpl(KeycodeImpl manager)
    {
        keycode = manager;
    }

    public KeycodeImpl getKeyBoardManagerImpl()
    {
        return  keycode;
    }

    public void setCardReadManagerImpl(CardReadManager manager)
    {
        cardReadManager = manager;
    }

    public CardReadManager getCardReadManagerImpl()
    {
        return  cardReadManager;
    }

    public void setScannerManagerImpl(ScannerManagerImpl manager)
    {
        scannerManager = manager;
    }

    public ScannerManagerImpl getScannerManagerImpl()
    {
        return  scannerManager;
    }

    public void setSystemApiImpl(SystemManager manager)
    {
        systemManager = manager;
    }

    public SystemManager getSystemApiImpl()
    {
        return  systemManager;
    }
}
