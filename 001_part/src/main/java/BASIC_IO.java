/*
 * Reads integers from standard input with a range check and prints ints, booleans and strings
 * without a newline, using one static reader shared by all instances.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BASIC_IO {
	static BufferedReader con = new BufferedReader(new InputStreamReader(System.in));
	
	public int INTERVAL_READ( int low, int high ) {
		try {
			int inputInt = 0;

			do {
				// An out-of-range value is dropped and another line is read: with low 1 and high
				// 5, input 7 then 3 returns 3.
				inputInt = Integer.parseInt(con.readLine());
			} while (inputInt < low || inputInt > high);
			return inputInt;
		}
		catch (IOException e) {
			return low;
		}
	}

	public int INT_READ( ) {
		try {
			return Integer.parseInt(con.readLine());
		}
		catch (IOException e) {
			return -1;
		}
	}
	
	public void INT_WRITE( int input) {
		System.out.print(input);
	}
	
	public void BOOL_WRITE( boolean input) {
		System.out.print(input);
	}
	
	public void STRING_WRITE( String input) {
		System.out.print(input);
	}
	
}
