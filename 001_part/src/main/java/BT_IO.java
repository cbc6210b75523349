/*
 * Reads a range-checked integer from standard input through a shared static reader, and prints
 * values without a newline.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BT_IO {
	static BufferedReader con = new BufferedReader(new InputStreamReader(System.in));
	
	public void INITIALISATION( ) {	
	}

	public int readInteger( int min, int max ) {
		try {
			int intValue = 0;
			do {
				// The loop repeats until a line's value lies within min to max inclusive.
				intValue = Integer.parseInt(con.readLine());
			} while (intValue < min || intValue > max);
			return intValue;
		}
		catch (Exception e) {
			return min;
		}
	}

	public void writeInteger( int value ) {
		System.out.print(value);
	}

	public void writeBoolean( boolean bolValue ) {
		System.out.print(bolValue);		
	}

	public void writeString( String stringValue ) {
		System.out.print(stringValue);
	}
}
