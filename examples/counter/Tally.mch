MACHINE Tally
SEES Limits
SETS LEVEL = {low, mid, high}
CONCRETE_VARIABLES hist, level, stats
INVARIANT hist : (1..5) --> NAT & level : LEVEL & stats : struct(total : NAT, steps : NAT)
INITIALISATION hist := (1..5) * {0} || level := low || stats := rec(total : 0, steps : 0)
OPERATIONS
	rr <-- run = BEGIN
		rr :: NAT || hist :: (1..5) --> NAT || stats :: struct(total : NAT, steps : NAT)
	END;
	code <-- classify(nn) = PRE nn : NAT THEN code :: 1..3 || level :: LEVEL END;
	tt <-- count_to(nn) = PRE nn : 0..cmax THEN tt := nn END;
	vv <-- hist_at(ii) = PRE ii : 1..5 THEN vv := hist(ii) END;
	tt <-- total = tt := stats'total
END
