/*
 * Exercises a Session from SessionFactory on database files in a JUnit temporary folder: saving,
 * reading, updating, querying and deleting Options rows, reopening a file through a new factory,
 * generated ids, and refusal of bad types. Each test uses its own file, so the tests share no
 * rows.
 */
package com.pelralix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.fendatia.db.model.Options;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlLiteSessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesUpdatesFindsAndDeletesOptionsInANewDatabase() throws Exception {
        String path = new File(tmp.getRoot(), "new.db").getPath();
        Session<Options> session = new SessionFactory(path).getSession(Options.class);
        Options a = new Options("a", "A", "1", "");
        a.setId(1L);
        Options b = new Options("b", "B", "2", "");
        b.setId(2L);
        // These rows get their ids by hand and are saved with false; the second test passes true
        // for rows that have no id.
        assertTrue(session.save(a, false));
        assertTrue(session.save(b, false));

        assertEquals("1", session.get(1L).getOption_value());
        a.setOption_value("9");
        assertTrue(session.update(a));
        // This get takes a query fragment starting at FROM plus one bound parameter, and finds the
        // updated row by option_id instead of by id.
        assertEquals("9", session.get(" FROM Options WHERE option_id=?", new Object[] {"a"}).getOption_value());
        // Both rows are expected back with the arguments 1 and 10.
        assertEquals(2, session.find(" FROM Options", new Object[0], 1, 10).size());

        assertTrue(session.delete(a));
        assertNull(session.get(1L));
        // Opening the file again keeps its rows: the schema is only created when missing.
        List<Options> rest = new SessionFactory(path).getSession(Options.class).find(" FROM Options", new Object[0], 1, 10);
        assertEquals(1, rest.size());
        assertEquals("b", rest.get(0).getOption_id());
        assertEquals(Long.valueOf(2), rest.get(0).getId());
    }

    @Test
    public void generatedIdsFollowTheStoredRowsOnAFreshConnection() throws Exception {
        String path = new File(tmp.getRoot(), "ids.db").getPath();
        Options a = new Options("a", "A", "1", "");
        a.setId(1L);
        assertTrue(new SessionFactory(path).getSession(Options.class).save(a, false));
        Session<Options> session = new SessionFactory(path).getSession(Options.class);
        // Example: the file already holds one row with id 1 written by another factory. b and c
        // are saved with true, and c must be found under id 3, so ids continue from the stored
        // rows.
        assertTrue(session.save(new Options("b", "B", "2", ""), true));
        assertTrue(session.save(new Options("c", "C", "3", ""), true));
        assertEquals("c", session.get(3L).getOption_id());
    }

    @Test
    public void aBadModelOrBeanFailsInsteadOfGivingEmptyResults() throws Exception {
        SessionFactory factory = new SessionFactory(new File(tmp.getRoot(), "bad.db").getPath());
        // String is not accepted as a model, so getSession must throw instead of returning a
        // session.
        assertThrows(IllegalStateException.class, () -> factory.getSession(String.class));
        Session<Options> session = factory.getSession(Options.class);
        Options a = new Options("a", "A", "1", "");
        a.setId(1L);
        session.save(a, false);
        // Reading the id column into Integer must raise SQLException instead of returning an empty
        // list.
        assertThrows(SQLException.class, () -> session.findObjectBySql(Integer.class, "SELECT id FROM Options", new Object[0], 1, 10));
    }
}
