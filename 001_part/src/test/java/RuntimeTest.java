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
		seq.add(2, 20);
		assertEquals(10, seq.get(1));
		assertEquals(20, seq.get(2));
		seq.remove(1);
		assertEquals(20, seq.getFirst());
		assertEquals(30, seq.get(seq.numberOfElements()));
	}
}
