/*
 * Holds action-type codes as int constants; only OPEN, with value 1, is defined.
 */
package com.baidu.frontia.base.stat;

public class LightEnum {

    public static class ActionType {
        public static final int OPEN = 1;
    }
}
