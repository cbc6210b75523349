MACHINE BASIC_IO
OPERATIONS
	rr <-- INTERVAL_READ(low, high) =
		PRE low : INT & high : INT & low <= high THEN rr :: INT END;
	rr <-- INT_READ = rr :: INT;
	INT_WRITE(input) = PRE input : INT THEN skip END;
	BOOL_WRITE(input) = PRE input : BOOL THEN skip END;
	STRING_WRITE(input) = PRE input : STRING THEN skip END
END
