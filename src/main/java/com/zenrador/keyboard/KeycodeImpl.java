/*
 * Maps each keypad role in IKeycode to a fixed Android KeyEvent code and keeps no state, so every
 * instance returns the same values. The digits map to KEYCODE_0 through KEYCODE_9. The other keys
 * reuse numpad, editing, back and function-key codes, and callers compare incoming KeyEvent codes
 * against these values.
 */
package com.zenrador.keyboard;

import android.view.KeyEvent;

import com.zenrador.hardware.IKeycode;

public class KeycodeImpl implements IKeycode {
    public int getNumber0(){
        return  KeyEvent.KEYCODE_0;
    }
    public int getNumber1(){
        return  KeyEvent.KEYCODE_1;
    }
    public int getNumber2(){
        return  KeyEvent.KEYCODE_2;
    }
    public int getNumber3(){
        return  KeyEvent.KEYCODE_3;
    }
    public int getNumber4(){
        return  KeyEvent.KEYCODE_4;
    }
    public int getNumber5(){
        return  KeyEvent.KEYCODE_5;
    }
    public int getNumber6(){
        return  KeyEvent.KEYCODE_6;
    }
    public int getNumber7(){
        return  KeyEvent.KEYCODE_7;
    }
    public int getNumber8(){
        return  KeyEvent.KEYCODE_8;
    }
    public int getNumber9(){
        return  KeyEvent.KEYCODE_9;
    }    
    /**
     * Enter is the numpad enter code, so a key event carrying KEYCODE_ENTER does not match it.
     */
    public int getEnter(){
        return  KeyEvent.KEYCODE_NUMPAD_ENTER;
    }
    public int getPoint(){
        return  KeyEvent.KEYCODE_PERIOD;
    }
    public int getDelete(){
        return  KeyEvent.KEYCODE_FORWARD_DEL;
    }
    public int getRevent(){
        return  KeyEvent.KEYCODE_F2;
    }
    public int getFirm(){
        return  KeyEvent.KEYCODE_F3;
    }
    public int getFind(){
        // Find, Revent, Firm and Function take F1, F2, F3 and F4 in that order, which differs from
        // the order of the methods.
        return  KeyEvent.KEYCODE_F1;
    }
    public int getFunction(){
        return  KeyEvent.KEYCODE_F4;
    }
    public int getCancel(){
        // Cancel reuses KEYCODE_BACK, so a back-key event counts as Cancel.
        return  KeyEvent.KEYCODE_BACK;
    }
    public int getAdd(){
        return  KeyEvent.KEYCODE_NUMPAD_ADD;
    }

}
