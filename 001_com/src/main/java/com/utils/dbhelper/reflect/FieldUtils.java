/*
 * Moves values between entity objects and their fields by reflection, and reads the column facts
 * that a field's annotations declare. Reads and writes first make the field accessible, so private
 * fields work too, and an access failure is rethrown as DbException. setFieldValue converts a
 * number to the field's own number type before setting it. getColumnByField takes the column from
 * @Id first, then @Property, then @ManyToOne, and falls back to the field name.
 */
package com.utils.dbhelper.reflect;

import com.utils.dbhelper.annotation.Id;
import com.utils.dbhelper.annotation.ManyToOne;
import com.utils.dbhelper.annotation.Property;
import com.utils.dbhelper.annotation.Unique;
import com.utils.dbhelper.exception.DbException;

import java.lang.reflect.Field;

/**
 * Reads and writes entity fields and the column facts their annotations give.
 */
public class FieldUtils {

	/**
	 * The field is made accessible before reading, so package-private entity fields such as those
	 * in the tests can be read.
	 */
	public static Object getFieldValue(Object entity, Field field) {
		try {
			field.setAccessible(true);
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e.getMessage());
		}
	}

	/**
	 * A number is converted into the field's own number type, so a long row id fits an Integer
	 * field.
	 */
	public static void setFieldValue(Object entity, Field field, Object value) {
		// Field.set would reject a Long for an Integer field, so numbers are converted first. For
		// example, a Long 7 becomes Integer 7 for an Integer field, or "7" for a String field.
		// Values that are not numbers, and number types not listed, are set unchanged.
		Class<?> type = field.getType();
		if (value instanceof Number) {
			Number number = (Number) value;
			if (type == Integer.class || type == int.class) {
				value = number.intValue();
			} else if (type == Long.class || type == long.class) {
				value = number.longValue();
			} else if (type == Short.class || type == short.class) {
				value = number.shortValue();
			} else if (type == Double.class || type == double.class) {
				value = number.doubleValue();
			} else if (type == Float.class || type == float.class) {
				value = number.floatValue();
			} else if (type == String.class) {
				value = number.toString();
			}
		}
		try {
			field.setAccessible(true);
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(e.getMessage());
		}
	}

	/**
	 * The column named in @Id, @Property or @ManyToOne, else the field's name.
	 */
	public static String getColumnByField(Field field) {
		String column = "";
		Id id = field.getAnnotation(Id.class);
		Property property = field.getAnnotation(Property.class);
		ManyToOne manyToOne = field.getAnnotation(ManyToOne.class);
		if (id != null) {
			column = id.column();
		} else if (property != null) {
			column = property.column();
		} else if (manyToOne != null) {
			column = manyToOne.column();
		}
		// An annotation whose column is empty falls back to the field name. For example, Tag's @Id
		// with no column gives the column "code".
		return column.length() > 0 ? column : field.getName();
	}

	public static String getPropertyDefaultValue(Field field) {
		Property property = field.getAnnotation(Property.class);
		// Null when the field has no @Property, so a caller can tell a field with no default from
		// one with a declared default.
		return property != null ? property.defaultValue() : null;
	}

	public static boolean isUnique(Field field) {
		return field.isAnnotationPresent(Unique.class);
	}
}
