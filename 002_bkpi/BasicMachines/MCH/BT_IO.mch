MACHINE BT_IO
OPERATIONS
	rr <-- readInteger(min_value, max_value) =
		PRE min_value : INT & max_value : INT & min_value <= max_value THEN rr :: min_value..max_value END;
	writeInteger(value) = PRE value : INT THEN skip END;
	writeBoolean(bolValue) = PRE bolValue : BOOL THEN skip END;
	writeString(stringValue) = PRE stringValue : STRING THEN skip END
END
