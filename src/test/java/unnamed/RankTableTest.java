/*
 * Tests the table of names and values on its own: an insert into one group of a two-group table,
 * and a save and load through data streams.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class RankTableTest {

	/**
	 * Renders one group as name, space, value and a semicolon per row, e.g. "A 50;B 40;".
	 */
	private static String rows(RankTable table, int group) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < table.sizeOf(group); i++) s.append(table.nameAt(group, i)).append(' ').append(table.valueAt(group, i)).append(';');
		return s.toString();
	}

	@Test
	public void anInsertedScoreReplacesTheLowestAndIsSortedIn() {
		RankTable table = new RankTable(2);
		// Both groups get the same five names, each group with its own values.
		table.fill(2, new String[] { "A", "B", "C", "D", "E" }, new int[][] { { 50, 40, 30, 20, 10 }, { 5, 4, 3, 2, 1 } });
		// 10 equals the last value, so it is not higher; 11 is.
		assertFalse(table.isHigherThanLast(0, 10));
		assertTrue(table.isHigherThanLast(0, 11));
		// 35 falls between 40 and 30, so it lands third and E 10 drops off the end.
		table.insert(0, 35, "YOU");
		assertEquals("A 50;B 40;YOU 35;C 30;D 20;", rows(table, 0));
		assertEquals("other levels untouched", "A 5;B 4;C 3;D 2;E 1;", rows(table, 1));
	}

	@Test
	public void savedTablesLoadBack() throws Exception {
		RankTable table = new RankTable(2);
		table.fill(2, new String[] { "A", "B", "C", "D", "E" }, new int[][] { { 50, 40, 30, 20, 10 }, { 5, 4, 3, 2, 1 } });
		// 9 beats the top value of 5, so YOU leads group 1 and E 1 is dropped.
		table.insert(1, 9, "YOU");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		table.save(new DataOutputStream(bytes));

		RankTable loaded = new RankTable(2);
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(rows(table, 0), rows(loaded, 0));
		assertEquals("YOU 9;A 5;B 4;C 3;D 2;", rows(loaded, 1));
		// dirty is a static flag shared by all tables, and it must read false right after a load.
		assertFalse("a loaded table is clean", RankTable.dirty);
	}
}
