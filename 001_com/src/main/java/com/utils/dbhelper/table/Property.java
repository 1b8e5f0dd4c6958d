/*
 * Wraps one reflected entity field and sends reads, writes and column metadata through FieldUtils,
 * so table code handles Property objects instead of raw fields.
 */
package com.utils.dbhelper.table;

import com.utils.dbhelper.reflect.FieldUtils;

import java.lang.reflect.Field;

/**
 * 描述：字段
 */
public class Property {
	private Field field;

	public Property(Field field) {
		this.field = field;
	}

	public void setValue(Object receiver, Object value) {
		FieldUtils.setFieldValue(receiver, field, value);
	}

	/**
	 * The cast is unchecked: the caller chooses T, and a wrong choice fails only where the result
	 * is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(Object obj) {
		return (T)FieldUtils.getFieldValue(obj, field);
	}

	public String getColumn() {
		return FieldUtils.getColumnByField(field);
	}

	public String getDefaultValue() {
		return FieldUtils.getPropertyDefaultValue(field);
	}

	public boolean isUnique() {
		return FieldUtils.isUnique(field);
	}

	public Class<?> getDataType() {
		return field.getType();
	}

	public Field getField() {
		return field;
	}
}
