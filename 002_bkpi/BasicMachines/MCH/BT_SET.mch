MACHINE BT_SET(BT_VALUE, capacity)
CONSTRAINTS capacity : NAT1
ABSTRACT_VARIABLES bset
INVARIANT bset <: BT_VALUE
INITIALISATION bset := {}
OPERATIONS
	nn <-- cardinal = nn := card(bset);
	ff <-- isFull = IF card(bset) = capacity THEN ff := 1 ELSE ff := 0 END;
	bb <-- isIn(value) = PRE value : BT_VALUE THEN bb := bool(value : bset) END;
	remove(value) = PRE value : BT_VALUE THEN bset := bset - {value} END;
	add(value) = PRE value : BT_VALUE THEN bset := bset \/ {value} END;
	clear = bset := {};
	tt <-- text = tt :: STRING
END
