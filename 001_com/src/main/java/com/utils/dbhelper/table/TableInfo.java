/*
 * Describes one entity class as a table: its name, its id, and its property and many-to-one
 * columns in the order found, gathered from the class and its superclasses. get builds one
 * instance per class and keeps it for the rest of the process. Because of this, the checked and
 * altered flags outlive any one database, which is why the tests reset tableChecked. When the
 * schema has changed, setCurrentTableCulomnsForAlter records the on-disk columns and a temporary
 * name. getIntersectColumNamesForAlter then lists the columns that both sides share, quoted for
 * SQL.
 */
package com.utils.dbhelper.table;

import com.utils.dbhelper.annotation.Table;
import com.utils.dbhelper.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The table of one entity class, read once from its annotations and kept for the process.
 */
public class TableInfo {
	/**
	 * Keyed by entity class and never cleared; access is serialized by the synchronized get.
	 */
	private static final Map<Class<?>, TableInfo> tableInfoMap = new HashMap<Class<?>, TableInfo>();

	private String tableName;
	private Id id;
	public final Map<String, Property> propertyMap = new LinkedHashMap<String, Property>();
	public final Map<String, ManyToOne> manyToOneMap = new LinkedHashMap<String, ManyToOne>();
	private boolean tableChecked;
	private boolean tableAltered;
	private AlterInfo alterInfo;

	private TableInfo(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// Without @Table, the name is the class name with dots replaced by underscores, so a class
		// a.b.Note would map to a_b_Note.
		tableName = table != null ? table.name() : clazz.getName().replace('.', '_');
		// Walks up to Object, so inherited fields also become columns; the subclass's own fields
		// come first in the maps.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static, synthetic, @Transient and @OneToMany fields are not stored as columns of
				// this table.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| field.isAnnotationPresent(Transient.class)
						|| field.isAnnotationPresent(com.utils.dbhelper.annotation.OneToMany.class)) {
					continue;
				}
				if (field.isAnnotationPresent(com.utils.dbhelper.annotation.Id.class)) {
					id = new Id(field);
				} else if (field.isAnnotationPresent(com.utils.dbhelper.annotation.ManyToOne.class)) {
					ManyToOne manyToOne = new ManyToOne(field);
					manyToOneMap.put(manyToOne.getColumn(), manyToOne);
				} else {
					Property property = new Property(field);
					propertyMap.put(property.getColumn(), property);
				}
			}
		}
	}

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo tableInfo = tableInfoMap.get(clazz);
		if (tableInfo == null) {
			tableInfo = new TableInfo(clazz);
			tableInfoMap.put(clazz, tableInfo);
		}
		return tableInfo;
	}

	public String getTableName() {
		return tableName;
	}

	public Id getId() {
		return id;
	}

	/**
	 * The id, property and many-to-one columns, in a new set on each call.
	 */
	public Set<String> getColumNames() {
		// The order is the id first, then properties, then many-to-one columns, with duplicates
		// dropped. Callers get their own copy to change, as getIntersectColumNamesForAlter does
		// with retainAll.
		Set<String> columns = new LinkedHashSet<String>();
		if (id != null) {
			columns.add(id.getColumn());
		}
		columns.addAll(propertyMap.keySet());
		columns.addAll(manyToOneMap.keySet());
		return columns;
	}

	public boolean isTableChecked() {
		return tableChecked;
	}

	public void setTableChecked(boolean tableChecked) {
		this.tableChecked = tableChecked;
	}

	public boolean isTableAltered() {
		return tableAltered;
	}

	public void setTableAltered() {
		this.tableAltered = true;
	}

	/**
	 * Keeps the columns of the table on disk, to be moved aside under a temporary name.
	 */
	public void setCurrentTableCulomnsForAlter(String[] columns) {
		// The temporary name is the table name plus "_temp_alter", for example shape_temp_alter.
		alterInfo = new AlterInfo(tableName + "_temp_alter", columns);
	}

	public AlterInfo getAlterInfo() {
		return alterInfo;
	}

	/**
	 * The columns that the table on disk and the entity share, comma-separated.
	 */
	public String getIntersectColumNamesForAlter() {
		// Needs setCurrentTableCulomnsForAlter to have run first, since alterInfo is otherwise
		// null. Example: entity columns _id, name and age against disk columns _id, name and
		// legacy give "_id","name", each quoted.
		Set<String> columns = getColumNames();
		columns.retainAll(alterInfo.getColumns());
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("\"").append(column).append("\"");
		}
		return sb.toString();
	}
}
