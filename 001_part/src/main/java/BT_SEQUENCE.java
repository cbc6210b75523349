import java.util.LinkedList;

public class BT_SEQUENCE<BT_VALUE> {

	LinkedList<Integer> bseq;
	int capacity;

	public BT_SEQUENCE(int M) { // Initialisation
		INITIALISATION(M);
	}

	public void INITIALISATION(int M){ // Initialisation
		bseq = new LinkedList<>();
		capacity = M;
	}

	public int numberOfElements( ){ // Return the number of elements inside the SEQUENCE
		return bseq.size();
	}

	public int isFull(){ // Return 1 if SEQUENCE is full; 0 otherwise
		// The add methods do not check capacity, so size can pass M and this then returns 0.
		if (bseq.size() == capacity){return 1;}
		else{return 0;} 
	}

	// Positions are 1-based

	public int get (int k){
		// Valid k runs from 1 to numberOfElements() (k=1 is list index 0); a k outside that range
		// throws IndexOutOfBoundsException.
		return bseq.get(k-1);
	}

	/**
	 * An empty SEQUENCE throws NoSuchElementException.
	 */
	public int getFirst() {
		return bseq.getFirst();
	}

	public int getLast() {
		return bseq.getLast();
	}

	public void removeFirst() {
		bseq.removeFirst();
	}

	public void removeLast() {
		bseq.removeLast();
	}

	public void remove(int k) {
		bseq.remove(k-1);
	}

	public void addFirst (int elmt) {
		bseq.addFirst(elmt);
	}

	public void addLast (int elmt) {
		bseq.addLast(elmt);
	}

	public void add (int k, int elmt) {
		// k may also be numberOfElements()+1, which appends at the end.
		bseq.add(k-1, elmt);
	}

	public void set (int k, int elmt) {
		bseq.set(k-1, elmt);

	}

	public void clear() {
		bseq.clear();
	}

	public String text() { // Display all elements in the SEQUENCE
		return bseq.toString();
	}
}
