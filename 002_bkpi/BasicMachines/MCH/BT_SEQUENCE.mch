MACHINE BT_SEQUENCE(BT_VALUE, capacity)
CONSTRAINTS capacity : NAT1
ABSTRACT_VARIABLES bseq
INVARIANT bseq : seq(INT)
INITIALISATION bseq := []
OPERATIONS
	nn <-- numberOfElements = nn := size(bseq);
	ff <-- isFull = IF size(bseq) = capacity THEN ff := 1 ELSE ff := 0 END;
	ee <-- get(kk) = PRE kk : 1..size(bseq) THEN ee := bseq(kk) END;
	ee <-- getFirst = PRE bseq /= [] THEN ee := first(bseq) END;
	ee <-- getLast = PRE bseq /= [] THEN ee := last(bseq) END;
	removeFirst = PRE bseq /= [] THEN bseq := tail(bseq) END;
	removeLast = PRE bseq /= [] THEN bseq := front(bseq) END;
	remove(kk) = PRE kk : 1..size(bseq) THEN bseq := (bseq /|\ (kk - 1)) ^ (bseq \|/ kk) END;
	addFirst(elmt) = PRE elmt : INT THEN bseq := elmt -> bseq END;
	addLast(elmt) = PRE elmt : INT THEN bseq := bseq <- elmt END;
	add(kk, elmt) = PRE kk : 1..size(bseq) + 1 & elmt : INT THEN
		bseq := ((bseq /|\ (kk - 1)) <- elmt) ^ (bseq \|/ (kk - 1)) END;
	set(kk, elmt) = PRE kk : 1..size(bseq) & elmt : INT THEN
		bseq := ((bseq /|\ (kk - 1)) <- elmt) ^ (bseq \|/ kk) END;
	clear = bseq := [];
	tt <-- text = tt :: STRING
END
