/*
 * Tests four helpers: ArrayUtils.initialiseArray fills each row of a two-level array, BT_SEQUENCE
 * counts positions from one, and the BT_IO and BASIC_IO readers reject lines outside the allowed
 * range.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RuntimeTest {

	@Test
	public void initialiseArrayFillsEveryNestedArray() {
		Integer[][] grid = new Integer[2][3];
		ArrayUtils.initialiseArray(grid, 7);
		for (Integer[] row : grid) {
			assertArrayEquals(new Integer[] {7, 7, 7}, row);
		}
	}

	@Test
	public void sequencePositionsStartAtOne() {
		BT_SEQUENCE<Integer> seq = new BT_SEQUENCE<>(3);
		seq.addLast(10);
		seq.addLast(30);
		// Position 2 inserts between 10 and 30, so the sequence reads 10, 20, 30.
		seq.add(2, 20);
		assertEquals(10, seq.get(1));
		assertEquals(20, seq.get(2));
		seq.remove(1);
		assertEquals(20, seq.getFirst());
		assertEquals(30, seq.get(seq.numberOfElements()));
	}

	@Test
	public void readIntegerReadsAgainUntilTheNumberIsInRange() throws Exception {
		java.io.BufferedReader saved = BT_IO.con;
		// The static console reader is swapped for fixed lines, so 12 and 0 are rejected before 7
		// is accepted; finally puts the saved reader back.
		BT_IO.con = new java.io.BufferedReader(new java.io.StringReader("12\n0\n7\n"));
		try {
			assertEquals(7, new BT_IO().readInteger(1, 9));
			assertEquals(1, new BT_IO().readInteger(1, 9));
		} finally {
			BT_IO.con = saved;
		}
	}

	@Test
	public void intervalReadReadsAgainUntilTheNumberIsInTheInterval() throws Exception {
		java.io.BufferedReader saved = BASIC_IO.con;
		BASIC_IO.con = new java.io.BufferedReader(new java.io.StringReader("12\n0\n9\n"));
		try {
			assertEquals(9, new BASIC_IO().INTERVAL_READ(1, 9));
		} finally {
			BASIC_IO.con = saved;
		}
	}
}
