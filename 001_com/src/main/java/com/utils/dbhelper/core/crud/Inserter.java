/*
 * Inserts mapped entities: it builds column values from the id, properties and many-to-one
 * references, runs the insert inside Crud's transaction wrapper, then writes the new row id back
 * into integer-keyed entities. saveOrThrow passes failures to the caller, while save and saveAll
 * print them and return false. Lists are saved inside one outer transaction, so a failing item
 * rolls back the whole batch.
 */
package com.utils.dbhelper.core.crud;

import android.database.sqlite.SQLiteDatabase;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.table.KeyValue;
import com.utils.dbhelper.table.ManyToOne;
import com.utils.dbhelper.table.Property;
import com.utils.dbhelper.table.TableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Inserter extends Crud {

    public Inserter(SQLiteDatabase db, DBHelper.DaoConfig config) {
        super(db, config);
    }

    /**
     * @throws Exception 抛出插入失败异常
     */
    public synchronized boolean saveOrThrow(final Object entity) throws Exception {
        boolean result;
        // A List argument goes to the batch overload through an unchecked cast.
        if (List.class.isAssignableFrom(entity.getClass())) {
            result = saveOrThrow((List<Object>) entity);
        } else {
            Action<Boolean> t = new Action<Boolean>() {
                @Override
                public Boolean perform() {
                    TableInfo table = TableInfo.get(entity.getClass());
                    // Integer ids are left out of the values so AUTOINCREMENT assigns them, and
                    // the returned row id is that new key.
                    long id = insert(entity.getClass(), getSaveKeyValueListByEntity(entity));
                    Boolean result;
                    // insert gives 0 for an empty value list and otherwise the row id, as
                    // insertOrThrow raises errors rather than returning -1.
                    if (id != -1L) {
                        Object idvalue = table.getId().getValue(entity);
                        // Only Integer keys, set or still null, get the new row id written back;
                        // String keys keep their own value.
                        if (idvalue instanceof Integer || table.getId().getDataType() == Integer.class) {
                            table.getId().setValue(entity, id);
                        }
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
            // Uses the throwing wrapper so the caller sees the SQLException; save catches it.
            result = performActionOrThrow(t);
        }
        return result;
    }

    /**
     * @return true: 表示成功, false: 表示失败
     */
    public synchronized boolean save(Object entity) {
        boolean result;
        try {
            // Any exception, such as a constraint error on a UNIQUE column, is printed and turned
            // into false.
            return saveOrThrow(entity);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * @throws Exception 抛出插入失败异常
     */
    public synchronized boolean saveOrThrow(List<Object> entities) throws Exception {
        try {
            beginTransaction();
            for (Object entity : entities) {
                // A false from one item returns before setTransactionSuccessful, so endTransaction
                // rolls back inserts already made in this batch; an exception does the same and is
                // then rethrown.
                if (!saveOrThrow(entity)) {
                    return false;
                }
            }
            setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            endTransaction();
        }
    }

    /**
     * @return true: 表示成功, false: 表示失败
     */
    public synchronized boolean saveAll(List<Object> entities) {
        boolean result;
        try {
            // Same batch behaviour as saveOrThrow, with any exception printed and turned into
            // false.
            return saveOrThrow(entities);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private List<KeyValue> getSaveKeyValueListByEntity(Object entity) {
        List<KeyValue> keyValueList = new ArrayList<KeyValue>();
        KeyValue kv;
        TableInfo table = TableInfo.get(entity.getClass());
        Object idvalue = table.getId().getValue(entity);

        // Integer 主键为自增, 仅 String 主键写入
        if (idvalue instanceof Integer) {
        } else if (idvalue instanceof String && idvalue != null) {
            // Only a String id is written into the values; a null id, or an id of any other type,
            // is left out.
            kv = new KeyValue(table.getId().getColumn(), idvalue);
            keyValueList.add(kv);
        }

        Collection<Property> propertys = table.propertyMap.values();
        for (Property property : propertys) {
            // Properties with neither a value nor a non-blank default are skipped, so the column's
            // DEFAULT or NULL applies.
            kv = property2KeyValue(property, entity);
            if (kv != null) {
                keyValueList.add(kv);
            }
        }

        Collection<ManyToOne> manyToOnes = table.manyToOneMap.values();
        for (ManyToOne many : manyToOnes) {
            // Each reference is stored as the referenced entity's id value.
            kv = manyToOne2KeyValue(many, entity);
            if (kv != null) {
                keyValueList.add(kv);
            }
        }
        return keyValueList;
    }
}
