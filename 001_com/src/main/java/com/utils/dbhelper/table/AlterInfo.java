/*
 * Holds a table name, its column names and a flag saying whether the table was altered. getColumns
 * builds a new set on each call, so duplicate names collapse and edits to the set leave the stored
 * array unchanged.
 */
package com.utils.dbhelper.table;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AlterInfo {
	private String[] columns;
	private String tableName;
	private boolean altered;

	public AlterInfo(String tableName, String[] collums) {
		this.tableName = tableName;
		this.columns = collums;
	}

	public Set<String> getColumns() {
		return new HashSet<String>(Arrays.asList(columns));
	}

	public void setColumns(String[] collums) {
		this.columns = collums;
	}

	public boolean isAltered() {
		return altered;
	}

	public void setAltered(boolean altered) {
		this.altered = altered;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

}
