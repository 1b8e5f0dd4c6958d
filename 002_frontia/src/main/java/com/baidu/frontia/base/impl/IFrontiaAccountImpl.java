package com.baidu.frontia.base.impl;

/**
 * An account that the app hands to FrontiaImpl.setCurrentAccount.
 */
public interface IFrontiaAccountImpl {

    enum Type {
        USER
    }

    Type getType();

    boolean isValid();

    String getId();
}
