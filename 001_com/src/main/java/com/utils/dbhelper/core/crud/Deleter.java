/*
 * Deletes mapped entities by primary key, by class and id, or by a where clause, each through
 * Crud's transaction wrappers so the table is checked or created first. A single entity delete
 * counts as a success only when exactly one row is removed. A List is deleted inside one outer
 * transaction that the per-item transactions nest in. Failures are printed and reported as false
 * by the boolean methods and only printed by the void ones.
 */
package com.utils.dbhelper.core.crud;

import android.database.sqlite.SQLiteDatabase;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.exception.DbException;
import com.utils.dbhelper.table.TableInfo;

import java.util.List;

public class Deleter extends Crud {

    public Deleter(SQLiteDatabase db, DBHelper.DaoConfig config) {
        super(db, config);
    }

    /**
     * @param entity 实体类或 List<entity>
     * @return true: 表示成功, false: 表示失败
     */
    public synchronized boolean delete(final Object entity) {
        boolean result;
        // A List argument goes to the batch overload through an unchecked cast, so its elements
        // may be of any mapped type.
        if (List.class.isAssignableFrom(entity.getClass())) {
            result = delete((List<Object>) entity);
        } else {
            Action<Boolean> t = new Action<Boolean>() {
                @Override
                public Boolean perform() {
                    TableInfo table = TableInfo.get(entity.getClass());
                    Object idValue = table.getId().getValue(entity);
                    Boolean result;
                    if (idValue == null) {
                        // Thrown inside perform and caught by performAction, which then returns
                        // false.
                        throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
                    }
                    // The id is bound as its String.valueOf text, e.g. id 7 gives "id = ?" with
                    // ["7"].
                    int deletedRow = Deleter.this.delete(entity.getClass(), table.getId().getColumn() + " = ?", new String[]{String.valueOf(idValue)});
                    // Zero rows (not found) and more than one row both count as failure.
                    if (deletedRow == 1) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                }

                @Override
                public Object getEntity() {
                    return entity;
                }

                @Override
                public Boolean getDefaultResult() {
                    return false;
                }
            };
            result = performAction(t);
        }
        return result;
    }


    /**
     * @param entities 实体类List
     * @return true: 表示成功, false: 表示失败
     */
    public synchronized boolean delete(List<Object> entities) {
        try {
            beginTransaction();
            for (Object entity : entities) {
                // Stops at the first failure; leaving before setTransactionSuccessful makes
                // endTransaction roll back every delete already done in this batch.
                if (!delete(entity)) {
                    return false;
                }
            }
            setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            endTransaction();
        }
    }

    /**
     * Passes the class as the entity so checkTable works without an instance; the deleted row
     * count is not checked, and a null id is bound as the text "null".
     */
    public synchronized void deleteById(final Class<?> clazz, final Object idValue) {
        SimpleAction t = new SimpleAction() {
            @Override
            public void perform() {
                TableInfo table = TableInfo.get(clazz);
                Deleter.this.delete(clazz, table.getId().getColumn() + " = ?", new String[]{String.valueOf(idValue)});
            }

            @Override
            public Object getEntity() {
                return clazz;
            }
        };
        performAction(t);
    }

    public synchronized void deleteByWhere(final Class<?> clazz, final String whereClause, final String[] whereArgs) {
        SimpleAction t = new SimpleAction() {
            @Override
            public void perform() {
                // The deleted row count is only written to the debug log.
                debug("" + Deleter.this.delete(clazz, whereClause, whereArgs));
            }

            @Override
            public Object getEntity() {
                return clazz;
            }
        };
        performAction(t);
    }

    public synchronized void deleteAll(Class<?> clazz) {
        // A null where clause removes every row of the class's table.
        deleteByWhere(clazz, null, null);
    }


}
