/*
 * Builds column/value pairs from an entity's mapped fields and passes them to the inherited update
 * call. update matches the row by the entity's id column; updateByWhere uses a where clause and
 * arguments given by the caller. Each public method wraps its work in a SimpleAction handed to
 * performAction, and both methods are synchronized on the Updater instance.
 */
package com.utils.dbhelper.core.crud;

import android.database.sqlite.SQLiteDatabase;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.exception.DbException;
import com.utils.dbhelper.table.KeyValue;
import com.utils.dbhelper.table.ManyToOne;
import com.utils.dbhelper.table.Property;
import com.utils.dbhelper.table.TableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Updater extends Crud {

	public Updater(SQLiteDatabase db, DBHelper.DaoConfig config) {
		super(db, config);
	}

	/**
	 * update 根据实体对象中id的value更新记录
	 */
	public synchronized void update(final Object entity) {
		performAction(new SimpleAction() {
			@Override
			public void perform() {
				TableInfo table = TableInfo.get(entity.getClass());
				Object idValue = table.getId().getValue(entity);
				// A null id can't fill the "column = ?" match, so the entity is rejected with
				// DbException before any SQL is built.
				if (idValue == null) {
					throw new DbException("this entity["
							+ entity.getClass() + "]'s id value is null");
				}
				// The id is bound as text through String.valueOf; for example, an id value of 42
				// becomes the single argument "42" for the id-column clause.
				update(entity.getClass(), getUpdateKeyValues(entity),
						table.getId().getColumn() + " = ?",
						new String[] { String.valueOf(idValue) });
			}

			@Override
			public Object getEntity() {
				return entity.getClass();
			}
		});

	}

	/**
	 * update 根据Where对应条件更新数据。
	 */
	public synchronized void updateByWhere(final Object entity, final String whereClause, final String[] whereArgs) {
		performAction(new SimpleAction() {
			@Override
			public void perform() {
				update(entity.getClass(), getUpdateKeyValues(entity), whereClause, whereArgs);
			}

			@Override
			public Object getEntity() {
				return entity;
			}
		});
	}

	/**
	 * Builds the SET list in two passes: one pair per plain property, then one per many-to-one
	 * reference. A converter that returns null leaves its field out. Pairs follow each map's own
	 * iteration order.
	 */
	public List<KeyValue> getUpdateKeyValues(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		List<KeyValue> keyValueList = new ArrayList<KeyValue>();
		Collection<Property> propertys = table.propertyMap.values();
		for (Property property : propertys) {
			KeyValue kv = property2KeyValue(property, entity);
			if (kv != null) {
				keyValueList.add(kv);
			}
		}
		Collection<ManyToOne> manyToOnes = table.manyToOneMap.values();
		for (ManyToOne many : manyToOnes) {
			KeyValue kv = manyToOne2KeyValue(many, entity);
			if (kv != null) {
				keyValueList.add(kv);
			}
		}
		return keyValueList;
	}
}
