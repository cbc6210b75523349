/*
 * Collects what the preprocessing pass learns about one component before the full parse. This
 * covers where each clause starts, the component names listed for each linking kind, the imported
 * machines, the definitions context and the operation identifiers. It is filled through the add
 * and set methods, and its getters return the live collections, not copies.
 */
package sk.torvevel.bkpi.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.Identifier;

public class PreprocessData {
	private List<ClausePosition> clausePositions = new ArrayList<>();
	/**
	 * A kind has no entry until its first addChain, so getChains().get(kind) is null for kinds
	 * never added.
	 */
	private Map<Chain, List<String>> chains = new Hashtable<>();
	/**
	 * Starts as an immutable empty list until setImportedMachines replaces it.
	 */
	private List<String> importedMachines = Collections.emptyList();
	private DefinitionsContext definitions;
	private List<Identifier> operations = new ArrayList<>();
	
	public static enum Chain { IMPORTS, INCLUDES, SEES, USES, EXTENDS, REFINES };
	
	/**
	 * Each clause has a fixed rank, and several share one: SEES, USES and SETS are all 1, and
	 * CONSTRAINTS, PROPERTIES and VALUES are all 4.
	 */
	public static enum Clause {
		DEFINITIONS(0), REFINES(1), SEES(1), USES(1),
		SETS(1), ABSTRACT_CONSTANTS(3), CONCRETE_CONSTANTS(3),
		CONSTANTS(3), ABSTRACT_VARIABLES(3), CONCRETE_VARIABLES(3), VARIABLES(3),
		CONSTRAINTS(4), PROPERTIES(4), VALUES(4),
		INVARIANT(6), ASSERTIONS(6),
		
		IMPORTS(5), EXTENDS(5), INCLUDES(5),
		PROMOTES(7),
		
		INITIALISATION(8), LOCAL_OPERATIONS(9), OPERATIONS(10);
		
		public final int orderNumber;
		
		Clause(int orderNumber) {
			this.orderNumber = orderNumber;
		}
	} 
	
	public static class ClausePosition {
		public final Clause clause;
		public final int line;
		public final int column;
		public ClausePosition(Clause clause, int line, int column) {
			this.clause = clause;
			this.line = line;
			this.column = column;
		}
		
		@Override
		public String toString() {
			return "Clause: " + clause + "("+ clause.orderNumber + ")[" + line + "," + column + "]";
		}
	}
	
	public void addClausePosition(Clause clause, int line, int column) {
		// Positions are appended in call order, and repeated clauses are not checked for.
		clausePositions.add(new ClausePosition(clause, line, column));
	}

	public void setImportedMachines(List<String> importedMachines) {
		this.importedMachines = importedMachines;
	}

	public List<String> importedMachines() {
		return importedMachines;
	}
		
	public void addChain(Chain type, String name) {
		if(!chains.containsKey(type))
			chains.put(type, new ArrayList<String>());
		// Names keep call order, and duplicates are kept.
		chains.get(type).add(name);
	}
	
	public Map<Chain, List<String>> getChains() {
		return chains;
	}
	
	public List<ClausePosition> getClausePositions() {
		return clausePositions;
	}
	
	public void setDefinitionContext(DefinitionsContext definitions) {
		this.definitions = definitions;
	}
	
	public DefinitionsContext getDefinitionContext() {
		return definitions;
	}

	public void addOperationName(Identifier id) {
		// Appends to whichever list was set last, so after setOperationsNames the caller's list
		// changes, and an unmodifiable list would throw.
		this.operations.add(id);
	}
	
	public void setOperationsNames(List<Identifier> operations) {
		this.operations = operations;
	}
	
	public List<Identifier> getOperationsNames() {
		return this.operations;
	}
}
