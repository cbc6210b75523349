import java.util.HashSet;

public class BT_SET<BT_VALUE> {

	HashSet<BT_VALUE> bset;
	int capacity;

	public BT_SET(int M) { // Initialisation
		INITIALISATION(M);
	}

	public void INITIALISATION(int M){ // Initialisation
		// M only sizes the initial hash table; add does not limit growth to it.
		bset = new HashSet<>(M);
		capacity = M;
	}

	public int cardinal( ){ // Return the number of elements inside the SET
		return bset.size();
	}

	public int isFull(){ // Return 1 if SET is full; 0 otherwise
		if (bset.size() == capacity){return 1;}
		else{return 0;} 
	}

	public boolean isIn(BT_VALUE value) {
		return bset.contains(value);
	}

	public void remove(BT_VALUE value) {
		bset.remove(value);
	}

	public void add(BT_VALUE value) {
		// Adding a value already present leaves the cardinal unchanged.
		bset.add(value);
	}

	public void clear() {
		bset.clear();
	}

	public String text() { // Display all elements in the SET
		return bset.toString();
	}
}
