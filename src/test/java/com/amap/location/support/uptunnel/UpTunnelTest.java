/*
 * Checks that the static UpTunnel reporting calls write rows into the uptunnel database, and that
 * the provider recovers when a table is dropped under it. Counters keep one row per type with an
 * accumulated value, events and data blocks are stored as type and blob rows, and uploadLogCmd
 * adds a row to the log table. The second test drops tables with raw SQL to show which writes are
 * lost and which end up in a recreated table.
 */
package com.amap.location.support.uptunnel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.uptunnel.db.UpTunnelDbProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpTunnelTest {

    /**
     * Reads the accumulated value of one counter type. A type with no row reads as 0, and the
     * cursor is closed even when a read throws.
     */
    private static long countOf(UpTunnelDbProvider db, int type) {
        IAmapCursor c = db.query("count", new String[]{"value"}, "type=?", new String[]{"" + type}, null, null);
        try {
            return c.moveToNext() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    @Test
    public void reportsLandInTheUptunnelDatabase() {
        AmapContext.init(RuntimeEnvironment.getApplication());
        // Two adds of the same type share one row, so the count table ends with two rows holding 2
        // and 1.
        UpTunnel.addCount(100807);
        UpTunnel.addCount(100807);
        UpTunnel.addCount(0x19008);
        UpTunnel.reportEvent(102142, new byte[]{1, 2});
        UpTunnel.reportBlockData(100712, new byte[]{3});
        UpTunnel.uploadLogCmd();

        UpTunnelDbProvider db = UpTunnelDbProvider.getInstance();
        assertEquals(2, countOf(db, 100807));
        assertEquals(1, countOf(db, 0x19008));
        assertEquals(2, db.count("count"));
        assertEquals(1, db.count("log"));
        IAmapCursor c = db.rawQuery("event", "select type, value from event", null);
        c.moveToNext();
        assertEquals(102142, c.getInt(0));
        assertArrayEquals(new byte[]{1, 2}, c.getBlob(1));
        c.close();
        c = db.query("data_block", new String[]{"type", "value"}, null, null, null, null);
        c.moveToNext();
        assertEquals(100712, c.getInt(0));
        assertArrayEquals(new byte[]{3}, c.getBlob(1));
        c.close();

        // update reports one affected row, and the counter then reads 7 rather than 9 because the
        // value is overwritten, not added to.
        assertEquals(1, db.update("count", new AmapContentValues().put("value", 7), "type=?", new String[]{"100807"}));
        assertEquals(7, countOf(db, 100807));
        assertEquals(1, db.delete("count", "type=?", new String[]{"" + 0x19008}));
        assertEquals(1, db.count("count"));
    }

    @Test
    public void aDroppedTableIsRecreatedByTheRetry() {
        AmapContext.init(RuntimeEnvironment.getApplication());
        UpTunnelDbProvider db = UpTunnelDbProvider.getInstance();
        db.execSql("drop table event");

        // The first report meets the missing table and is lost; its retry recreates the table.
        UpTunnel.reportEvent(110153, new byte[]{9});
        assertEquals(0, db.count("event"));
        UpTunnel.reportEvent(110153, new byte[]{9});
        assertEquals(1, db.count("event"));

        db.execSql("drop table data_block");
        // With data_block gone, query gives null instead of a cursor while count still answers 0,
        // so callers of query must check for null.
        assertNull(db.query("data_block", null, null, null, null, null));
        assertEquals(0, db.count("data_block"));

        // A counter whose query ran before: the dropped table still surfaces in the query.
        UpTunnel.addCount(555);
        db.execSql("drop table count");
        UpTunnel.addCount(555);
        UpTunnel.addCount(555);
        // The row written before the drop went with the table, so the value 2 counts only the two
        // adds made after it.
        assertEquals(2, countOf(db, 555));
    }
}
