/*
 * A Property for the field that Updater reads to match a row by id.
 */
package com.utils.dbhelper.table;

import java.lang.reflect.Field;

public class Id extends Property {

	public Id(Field field) {
		super(field);
	}
}
