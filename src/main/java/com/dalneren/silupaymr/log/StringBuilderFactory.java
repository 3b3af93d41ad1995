/*
 * Supplies empty StringBuilders to Logger's pool and clears each one when it is returned, so a
 * borrower never sees earlier text.
 */
package com.dalneren.silupaymr.log;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * StringBuilder 工厂类
 */
public class StringBuilderFactory extends BasePoolableObjectFactory<StringBuilder> {

    @Override
    public StringBuilder makeObject() throws Exception {
        return new StringBuilder();
    }

    @Override
    public void passivateObject(StringBuilder obj) throws Exception {
        obj.setLength(0);
    }
}
