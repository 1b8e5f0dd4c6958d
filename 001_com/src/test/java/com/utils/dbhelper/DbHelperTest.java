/*
 * Exercises the SQLite helper through Inserter, Updater, Deleter and a Crud subclass, with a fresh
 * in-memory database for each test. The entity classes cover a custom id column, a string id named
 * after its field, a unique name, a property with a renamed column and a default, a transient
 * field and a many-to-one reference. TableInfo keeps table state per class for the whole process,
 * so setUp clears each entity's checked flag to make the helper look at the new database again.
 * The last test builds a table by hand with an older column set to show the helper rebuilding it.
 */
package com.utils.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.utils.dbhelper.annotation.Id;
import com.utils.dbhelper.annotation.ManyToOne;
import com.utils.dbhelper.annotation.Property;
import com.utils.dbhelper.annotation.Table;
import com.utils.dbhelper.annotation.Transient;
import com.utils.dbhelper.annotation.Unique;
import com.utils.dbhelper.core.crud.Crud;
import com.utils.dbhelper.core.crud.Deleter;
import com.utils.dbhelper.core.crud.Inserter;
import com.utils.dbhelper.core.crud.Updater;
import com.utils.dbhelper.table.TableInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric supplies a working SQLiteDatabase on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Table(name = "team")
    public static class Team {
        @Id(column = "_id")
        Integer id;
        String title;
    }

    @Table(name = "person")
    public static class Person {
        @Id(column = "_id")
        Integer id;
        @Unique
        String name;
        @Property(column = "home", defaultValue = "unknown")
        String city;
        @Transient
        String note;
        @ManyToOne(column = "team_id")
        Team team;

        Person(String name, String city) {
            this.name = name;
            this.city = city;
        }
    }

    @Table(name = "tag")
    public static class Tag {
        /**
         * No column is given, so the column is the field name "code", which the test queries by.
         */
        @Id
        String code;
        String label;
    }

    /** Same table as OldShape on disk, with "legacy" removed and "age" added. */
    @Table(name = "shape")
    public static class Shape {
        @Id(column = "_id")
        Integer id;
        String name;
        String age;
    }

    private SQLiteDatabase db;
    private DBHelper.DaoConfig config;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, so no rows carry over between tests.
        db = SQLiteDatabase.create(null);
        config = new DBHelper.DaoConfig().setDebug(true);
        // TableInfo remembers a checked table for the process; each test has a new database.
        for (Class<?> entity : new Class<?>[]{Team.class, Person.class, Tag.class, Shape.class}) {
            TableInfo.get(entity).setTableChecked(false);
        }
    }

    /**
     * Returns the first column of each row as a string, or an empty list when no row matches.
     */
    private List<String> column(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    @Test
    public void saveCreatesTableWritesIdBackAppliesDefaultAndSkipsTransient() {
        Person person = new Person("ann", null);
        person.note = "not stored";
        // save writes the generated row id back into the Integer field; FieldUtils.setFieldValue
        // narrows it to fit.
        assertTrue(new Inserter(db, config).save(person));

        assertEquals(Integer.valueOf(1), person.id);
        // The city was null, so the home column took the declared default "unknown".
        assertEquals(Arrays.asList("unknown"), column("select home from person where _id = 1"));
        Cursor cursor = db.rawQuery("select * from person", null);
        // getColumnIndex returns -1 because @Transient kept note out of the table.
        assertEquals(-1, cursor.getColumnIndex("note"));
        cursor.close();

        Tag tag = new Tag();
        tag.code = "t-1";
        tag.label = "first";
        // The caller sets the string id itself, and the row is then found by that code.
        assertTrue(new Inserter(db, config).save(tag));
        assertEquals(Arrays.asList("first"), column("select label from tag where code = ?", "t-1"));
    }

    @Test
    public void nullConfigSavesAndSelectsWithoutLogging() {
        // A null config is accepted: the save succeeds, with no debug logging.
        assertTrue(new Inserter(db, null).save(new Person("ann", "oslo")));
        // An anonymous Crud subclass calls select from inside, with the columns, the selection and
        // its arguments; the trailing nulls leave the remaining clauses unset.
        Cursor cursor = new Crud(db, null) {
            Cursor people() {
                return select(Person.class, false, new String[]{"home"}, "name = ?", new String[]{"ann"}, null, null, null, null);
            }
        }.people();
        assertTrue(cursor.moveToFirst());
        assertEquals("oslo", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void saveListIsAllOrNothing() {
        Inserter inserter = new Inserter(db, config);
        assertTrue(inserter.saveAll(new ArrayList<Object>(Arrays.asList(new Person("a", "x"), new Person("b", "y")))));
        assertEquals(2, column("select name from person").size());

        // "a" already exists and name is @Unique, so the second insert fails and the whole list,
        // "c" included, is rolled back.
        List<Object> clash = new ArrayList<Object>(Arrays.asList(new Person("c", "x"), new Person("a", "y")));
        assertFalse(inserter.saveAll(clash));
        // save given the list also returns false, and the table still holds only a and b.
        assertFalse(inserter.save(clash));
        assertEquals(Arrays.asList("a", "b"), column("select name from person order by name"));
    }

    @Test
    public void updateByIdAndByWhere() {
        Inserter inserter = new Inserter(db, config);
        Person ann = new Person("ann", "paris");
        Person bob = new Person("bob", "paris");
        inserter.save(ann);
        inserter.save(bob);

        ann.city = "rome";
        // The row is found by ann's id, so only her home changes and bob's stays paris.
        new Updater(db, config).update(ann);
        assertEquals(Arrays.asList("rome", "paris"), column("select home from person order by _id"));

        Person nobody = new Person("zed", "oslo");
        // nobody has no id, so nothing is updated and no exception is thrown.
        new Updater(db, config).update(nobody);
        assertEquals(Arrays.asList("ann", "bob"), column("select name from person order by _id"));

        Person city = new Person(null, "lima");
        // Only rows matching home = paris change, which is bob's by now, since ann moved to rome
        // above.
        new Updater(db, config).updateByWhere(city, "home = ?", new String[]{"paris"});
        assertEquals(Arrays.asList("rome", "lima"), column("select home from person order by _id"));
    }

    @Test
    public void deleteOneListByIdByWhereAndAll() {
        Inserter inserter = new Inserter(db, config);
        Deleter deleter = new Deleter(db, config);
        Person[] people = {new Person("a", "x"), new Person("b", "x"), new Person("c", "y"), new Person("d", "z")};
        for (Person person : people) {
            inserter.save(person);
        }

        assertTrue(deleter.delete(people[0]));
        // Deleting the same entity again returns false, because no row has that id any more.
        assertFalse(deleter.delete(people[0]));

        Person missing = new Person("m", "x");
        missing.id = 99;
        // Id 99 has no row, so the list delete fails and b stays too: the delete is all or
        // nothing, as the next assertion shows.
        assertFalse(deleter.delete(new ArrayList<Object>(Arrays.asList(people[1], missing))));
        assertEquals(Arrays.asList("b", "c", "d"), column("select name from person order by name"));

        // b goes by its id and c by its home y, which leaves only d.
        deleter.deleteById(Person.class, people[1].id);
        deleter.deleteByWhere(Person.class, "home = ?", new String[]{"y"});
        assertEquals(Arrays.asList("d"), column("select name from person"));
        deleter.deleteAll(Person.class);
        assertTrue(column("select name from person").isEmpty());
    }

    @Test
    public void manyToOneStoresReferencedId() {
        Team team = new Team();
        team.title = "blue";
        new Inserter(db, config).save(team);
        Person person = new Person("ann", "x");
        person.team = team;
        new Inserter(db, config).save(person);

        // The person row stores the team's generated id in team_id, not the team object.
        assertEquals(Arrays.asList(String.valueOf(team.id)), column("select team_id from person"));
    }

    @Test
    public void changedColumnsMoveTableAsideAndKeepSharedData() {
        // A hand-made older schema: it has a legacy column that Shape lacks, and no age column.
        db.execSQL("create table shape (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"name\", \"legacy\")");
        db.execSQL("insert into shape (name, legacy) values ('circle', 'old')");

        Shape square = new Shape();
        square.name = "square";
        square.age = "3";
        // The first save finds the columns differ, moves the old table aside, recreates it and
        // copies the shared columns _id and name.
        assertTrue(new Inserter(db, config).save(square));

        Cursor cursor = db.rawQuery("select * from shape order by _id", null);
        // legacy is gone; circle keeps its name with a null age, and square follows with age "3".
        assertEquals(-1, cursor.getColumnIndex("legacy"));
        assertTrue(cursor.moveToFirst());
        assertEquals("circle", cursor.getString(cursor.getColumnIndex("name")));
        assertNull(cursor.getString(cursor.getColumnIndex("age")));
        assertTrue(cursor.moveToNext());
        assertEquals("3", cursor.getString(cursor.getColumnIndex("age")));
        cursor.close();
        // Only "shape" is left, so the temporary shape_temp_alter table is gone after the copy.
        assertEquals(Arrays.asList("shape"), column("select name from sqlite_master where type = 'table' and name like 'shape%'"));
    }
}
