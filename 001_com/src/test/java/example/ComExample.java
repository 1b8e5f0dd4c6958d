/*
 * Walks through typical use of the library. Notes are saved as a list, updated and deleted with
 * the SQLite helper, printing ids, state and table dumps along the way. Then an activity is built
 * with Robolectric and a support fragment is added to it, so that its view field gets injected and
 * its observer method sees the activity pause. Everything is printed to standard output and
 * nothing is asserted.
 */
package example;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.utils.dbhelper.DBHelper;
import com.utils.dbhelper.annotation.Id;
import com.utils.dbhelper.annotation.Property;
import com.utils.dbhelper.annotation.Table;
import com.utils.dbhelper.core.crud.Deleter;
import com.utils.dbhelper.core.crud.Inserter;
import com.utils.dbhelper.core.crud.Updater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.activity.RoboActivity;
import roboguice.activity.event.OnPauseEvent;
import roboguice.event.EventObserves;
import roboguice.fragment.RoboSupportedFragment;
import roboguice.inject.annotation.ContentView;
import roboguice.inject.annotation.InjectView;

/**
 * 001_com as an app uses it: notes kept with the SQLite helper, and an activity with a fragment
 * that observes the activity's pause.
 */
@RunWith(RobolectricTestRunner.class)
public class ComExample {

    @Table(name = "note")
    public static class Note {
        @Id
        Integer id;
        /**
         * No column is named, so the column is "state"; "draft" is the declared default for an
         * insert where state is null.
         */
        @Property(defaultValue = "draft")
        String state;
        String text;
    }

    public static class NotesActivity extends RoboActivity {
    }

    @ContentView(android.R.layout.simple_list_item_1)
    public static class NotesFragment extends RoboSupportedFragment {
        @InjectView(android.R.id.text1)
        TextView title;

        void paused(@EventObserves OnPauseEvent event) {
            System.out.println("fragment saw the activity pause: " + event.getActivity());
        }
    }

    @Test
    public void run() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DBHelper.DaoConfig config = new DBHelper.DaoConfig().setDebug(true);
        Note first = new Note();
        first.text = "buy milk";
        Note second = new Note();
        second.text = "call bob";
        // saveAll writes the generated ids back into first and second, so they can be printed
        // straight after.
        System.out.println("saveAll: " + new Inserter(db, config).saveAll(new ArrayList<Object>(Arrays.asList(first, second)))
                + ", ids " + first.id + " and " + second.id + ", state " + first.state);
        first.text = "buy oat milk";
        // Updater finds the row by the id that saveAll wrote back into first.
        new Updater(db, config).update(first);
        System.out.println("after update: " + rows(db, "note"));
        System.out.println("delete second: " + new Deleter(db, config).delete(second));
        System.out.println("left: " + rows(db, "note"));

        // setup runs create, start and resume, so RoboActivity.onCreate has made the injector
        // before the fragment arrives.
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
        NotesFragment fragment = new NotesFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit at once, so the fragment's view and its @InjectView field exist before
        // the next line reads them.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        System.out.println("fragment view injected: " + fragment.title);
        // Pausing fires OnPauseEvent through the activity's event manager; the tests show such an
        // event reaching a fragment's observer method like paused.
        controller.pause();
    }

    private static String rows(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select * from " + table, null);
        // Collapses the dump's whitespace so that each table prints on one line.
        String dump = DatabaseUtils.dumpCursorToString(cursor).replaceAll("\\s+", " ");
        cursor.close();
        return dump;
    }
}
