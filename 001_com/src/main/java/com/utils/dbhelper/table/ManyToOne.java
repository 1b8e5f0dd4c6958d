/*
 * A Property for a reference field, whose referenced class is the field's declared type.
 */
package com.utils.dbhelper.table;

import java.lang.reflect.Field;

public class ManyToOne extends Property {
	public ManyToOne(Field field) {
		super(field);
	}

	public Class<?> getManyClass() {
		return getDataType();
	}
}
