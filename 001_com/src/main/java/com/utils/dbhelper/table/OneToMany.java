/*
 * Describes an entity's list field and works out the element class from the field's generic
 * declaration. getOneClass throws DbException if the field isn't typed as a List or has no type
 * argument.
 */
package com.utils.dbhelper.table;

import com.utils.dbhelper.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class OneToMany extends Property {
	public OneToMany(Field field) {
		super(field);
	}

	public Class<?> getOneClass() {
		if (!List.class.isAssignableFrom(this.getField().getType())) {
			throw new DbException("getOneToManyList Exception:"
					+ this.getField().getName() + "'s type is not list");
		}
		Type type = this.getField().getGenericType();
		if (!(type instanceof ParameterizedType)) {
			throw new DbException("getOneToManyList Exception:"
					+ this.getField().getName() + "'s type is null");
		}
		ParameterizedType pType = (ParameterizedType) this.getField()
				.getGenericType();
		// Only the first type argument is used; for example, a field declared List<Order> yields
		// Order.
		return (Class<?>)pType.getActualTypeArguments()[0];
	}

}
