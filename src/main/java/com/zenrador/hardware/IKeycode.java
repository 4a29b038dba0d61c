/*
 * Declares one int key-code getter per keypad key, ten digits plus nine others, so callers can
 * match key events without hard-coded numbers.
 */
package com.zenrador.hardware;

public interface IKeycode
{
    int getNumber0();
    int getNumber1();
    int getNumber2();
    int getNumber3();
    int getNumber4();
    int getNumber5();
    int getNumber6();
    int getNumber7();
    int getNumber8();
    int getNumber9();
    int getEnter();
    int getPoint();
    int getDelete();
    int getRevent();
    int getFirm();
    int getFind();
    int getFunction();
    int getCancel();
    int getAdd();
}
