/*
 * Keeps the symbol table used while parsing: data fields keyed by name, with an optional prefix
 * such as "M.x". Locals and operation inputs and outputs go onto a stack for each key, so an inner
 * binding hides an outer one until removeData pops it. All other data has a single entry per key
 * in the machine table. getData checks the top of the local stack first, then the machine table.
 * Type substitutions rewrite a field's type when its key is first stored, so they must be
 * registered before the data they should affect.
 */
package sk.torvevel.bkpi.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import sk.torvevel.bkpi.model.clause.ComponentReference;
import sk.torvevel.bkpi.model.clause.EnumeratedSet;
import sk.torvevel.bkpi.model.component.Component;
import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.data.ConcreteConstant;
import sk.torvevel.bkpi.model.data.ConcreteVariable;
import sk.torvevel.bkpi.model.data.DataField;
import sk.torvevel.bkpi.model.data.ForeignData;
import sk.torvevel.bkpi.model.data.ForeignVariable;
import sk.torvevel.bkpi.model.data.LocalVariable;
import sk.torvevel.bkpi.model.data.OperationInputParameter;
import sk.torvevel.bkpi.model.data.OperationOutputParameter;
import sk.torvevel.bkpi.model.types.Type;

public class DataContext {
	/**
	 * Shared by every context built with the no-argument constructor; the named constructor gets
	 * its own logger named after this class plus "." and the given name.
	 */
	private static org.apache.log4j.Logger defaultLogger = sk.torvevel.bkpi.logging.Logger.getLogger(DataContext.class);
	private org.apache.log4j.Logger logger;
	
	/**
	 * Holds one entry per key for all non-local data; adding a key again replaces the earlier
	 * entry.
	 */
	private Map<String, DataField> machineDataTable = new Hashtable<>();
	/**
	 * Holds a stack of local bindings for each key; the top is the visible one, and the key is
	 * dropped once its stack is empty.
	 */
	private Map<String, Stack<DataField>> localDataTable = new Hashtable<>(); 
		
	public DataContext() {
		logger = defaultLogger;
	}
	
	public DataContext(String name) {
		logger = sk.torvevel.bkpi.logging.Logger.getLogger(DataContext.class.getName() + "." + name);
	}
	
	public org.apache.log4j.Logger logger() {
		return logger;
	}
	
	/**
	 * Registers each item under root's prefix, wrapped as a ForeignVariable by
	 * addDataItem(ComponentReference, DataField).
	 */
	public void addDataItems(ComponentReference root, List<? extends DataField> data) {
		logger.info("add multiple data: " + data + "with prefix: " + root.prefixString());
		for(DataField dataItem : data) {
			addDataItem(root, dataItem);
		}
	}
	
	/**
	 * The items of an enumerated set are registered first, each wrapped in its own ForeignVariable
	 * under root's prefix, and the set itself follows.
	 */
	public void addDataItem(ComponentReference root, DataField dataItem) {
		if(dataItem instanceof EnumeratedSet) {
			for(EnumeratedSet.Item eitem : ((EnumeratedSet) dataItem).items())
				addDataItem(root, eitem);
		}
		addDataItem(new ForeignVariable(root, dataItem), root.prefixString());
	}
	
	public void addDataItems(List<? extends DataField> data) {
		logger.info("add multiple data: " + data);
		for(DataField dataItem : data) {
			addDataItem(dataItem);
		}
	}
	/**
	 * Covers only the machine table, so local bindings are left out; the result is the table's
	 * live view.
	 */
	public Collection<DataField> allMachineData() {
		return machineDataTable.values();
	}
	
	/**
	 * Maps a type to be replaced onto its replacement; only afterSubstitution reads it.
	 */
	private Map<Type, Type> typeSubstitutions = new Hashtable<>();
	
	public void addTypeSubstitution(Type typeSrc, Type typeDst) {
		typeSubstitutions.put(typeSrc, typeDst);
	}
	
	/**
	 * For each registered source type contained in the data's type, builds a fresh DataField with
	 * newData and gives it the replaced type, so the passed object is not retyped. Substitutions
	 * run in hash table order, and each later check sees the type already rewritten. Untyped data,
	 * and data no substitution matches, come back as the same object.
	 */
	private DataField afterSubstitution(DataField data) {
		if(!data.isTyped())
			return data;
		
		DataField orig= data;
		for(Type t : typeSubstitutions.keySet()) {
			if(data.type().contains(t)) {
				logger.info("\tcontains: " + t);
				Type match = data.type().replace(t, typeSubstitutions.get(t));
				logger.info("after replace by " + typeSubstitutions.get(t) + " : " + match);
				logger.info("" + data.getClass());
				DataField newData = data.newData();
				logger.info("\t1: " + data.type());
				newData.typeData(match);
				logger.info("\t2: " + data.type());
				data = newData;
				logger.info("\tresult: " + data.type());
			}
		}
		// The identity comparison shows whether any substitution produced a new object.
		if(orig != data) {
			logger.info("" + typeSubstitutions);
			logger.info(orig + " replaced by " + data);
			logger.info(orig.getClass() + " replaced by " + data.getClass());
		}
		return data;
	}
	
	/**
	 * Uses no prefix, so the key is the bare name.
	 */
	public void addDataItem(DataField dataItem) {
		addDataItem(dataItem, null);
	}
	
	public void addDataItem(DataField dataItem, String prefix) {
		// Items of an enumerated set go through addDataItem(DataField), so they get no prefix even
		// when one is given. They are registered before the set.
		if(dataItem instanceof EnumeratedSet) {
			for(EnumeratedSet.Item eitem : ((EnumeratedSet) dataItem).items()) {
				addDataItem(eitem);
			}
		}
		
		// A null or empty prefix gives the bare name; prefix "M" with name "x" gives "M.x".
		String key = (prefix != null && prefix.length() > 0) ? prefix + "." + dataItem.name(): dataItem.name(); 
		
		// These three kinds are scoped bindings and go to the stack table; every other kind goes
		// to the machine table.
		if(dataItem instanceof LocalVariable|| dataItem instanceof OperationOutputParameter || dataItem instanceof OperationInputParameter) {
			logger.info("adding local data: " + key);
			if(!localDataTable.containsKey(key)) {
				Stack<DataField> stack = new Stack<>();
				stack.push(afterSubstitution(dataItem));
				localDataTable.put(key, stack);
			} else {
				localDataTable.get(key).push(dataItem);
			}
		} else {
			if(!machineDataTable.containsKey(key)) {
				logger.info("adding machine data: " + key + " type: " + dataItem.type() + " class: " + dataItem.getClass());
				machineDataTable.put(key, afterSubstitution(dataItem));
			} else {
				machineDataTable.remove(key);
				machineDataTable.put(key, dataItem);
			}			
		}
	}
	
	/**
	 * True if either table binds the key; keys include any prefix, so "x" and "M.x" are different
	 * keys.
	 */
	public boolean hasData(String key) {
		return machineDataTable.containsKey(key) || localDataTable.containsKey(key);
	}

	/**
	 * A local binding hides a machine entry with the same key; returns null when neither table has
	 * the key.
	 */
	public DataField getData(String key) {
		if(localDataTable.containsKey(key)) {
			return localDataTable.get(key).peek();
		} else if(machineDataTable.containsKey(key)) {
			return machineDataTable.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Pops one local binding, dropping the stack once it is empty; the machine entry is removed
	 * only when no local binds the key. An unknown key does nothing.
	 */
	public void removeData(String key) {
		logger.info("Remove data: " + key);
		if(!localDataTable.containsKey(key) && machineDataTable.containsKey(key)) {
			machineDataTable.remove(key);
		} 
			
		if(localDataTable.containsKey(key)) {
			localDataTable.get(key).pop();
			if(localDataTable.get(key).size() == 0)
				localDataTable.remove(key);
		}
	}
	
	
	/**
	 * Each key is the item's name() with no prefix added, and each call pops at most one local
	 * binding.
	 */
	public void removeDataItems(List<? extends DataField> items) {
		for(DataField data : items) {
			removeData(data.name());
		}
	}
	
	/**
	 * Lists machine entries first, then the top of each local stack, so a key bound in both tables
	 * adds two fields.
	 */
	public List<DataField> getAllData() {
		List<DataField> res = new ArrayList<>(machineDataTable.values());
		for(Stack<DataField> stack : localDataTable.values()) {
			res.add(stack.peek());
		}
		return res;
	}
	
	/**
	 * Matches the exact runtime class, so subclasses of clazz are left out. Visible locals come
	 * before machine data.
	 */
	public <T extends DataField> List<T> dataOf(Class<T> clazz) {
		List<T> res = new ArrayList<>();
		
		for(String name : localDataTable.keySet()) {
			DataField data = getData(name);
			if(data.getClass().equals(clazz)) {
				res.add(clazz.cast(data));
			}
		}
		
		for(DataField data : machineDataTable.values()) {
			if(data.getClass().equals(clazz)) {
				res.add(clazz.cast(data));
			}
		}
		
		return res;
	}
	

	/**
	 * Registers concrete constants, abstract constants, sets and included sets, in that order,
	 * each wrapped as ForeignData of base.
	 */
	public void addMachineConstantsAndSets(Machine base, ForeignData.Chain baseChain) {
		addDataItems(base, baseChain, base.concreteConstants());
		addDataItems(base, baseChain, base.abstractConstants());
		addDataItems(base, baseChain, base.sets());
		addDataItems(base, baseChain, base.includedSets());
	}
	
	/**
	 * Wraps each item in ForeignData of base and adds it with no prefix; for an enumerated set,
	 * its items are wrapped and added before the set.
	 */
	public void addDataItems(Machine base, ForeignData.Chain baseChain, List<? extends DataField> data) {
		for(DataField dataItem : data) {
			if(dataItem instanceof EnumeratedSet) {
				for(EnumeratedSet.Item eitem : ((EnumeratedSet) dataItem).items())
					addDataItem(new ForeignData(base, eitem));
			}
			addDataItem(new ForeignData(base, dataItem));
		}
	}
	/**
	 * Adds the referenced machine's concrete variables, then its abstract ones, under the
	 * reference's prefix.
	 */
	public void addMachineVariables(ComponentReference ref) {
		addDataItems(ref, ref.machine().concreteVariables());
		addDataItems(ref, ref.machine().abstractVariables());
	}

	private void addComponentData(Component component) {
		for(ConcreteConstant pc : component.concreteConstants()) {
			addDataItem(pc);
		}
		for(ConcreteVariable pv : component.concreteVariables()) {
			addDataItem(pv);
		}
	}
	
	@Override
	public String toString() {
		return "Data Context: [" + machineDataTable + " Local variables:" + localDataTable + "]";
	}
}
