/*
 * Hands out target-language identifiers that avoid the configured keywords and one another, for
 * module data, component references, helper names, machines, operations and record fields. Module
 * data names live in a per-module DataTable, a stack of scopes whose index 0 is the global scope,
 * and component reference names live in a per-module cache that moduleData also checks. Machine,
 * operation and record-field naming is delegated to three sub-managers, each handed the keyword
 * collection when its setup method runs, so setKeywords must come first. Overloads without a
 * module argument use the module set by setWorkingModule.
 */
package sk.torvevel.bkpi.generator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import sk.torvevel.bkpi.model.Module;
import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.model.clause.ComponentReference;
import sk.torvevel.bkpi.model.component.Implementation;
import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.data.DataField;

public class NameManager {
    /**
     * Empty until setKeywords runs; the sub-managers keep the collection they were handed, so a
     * later setKeywords changes it here but not in them.
     */
    private Collection<String> keywords = Collections.emptyList();
    private Module workingModule;

    /**
     * Filled lazily through moduleTable, one table per module.
     */
    private Map<Module, DataTable<DataField>> modulesDataTable = new Hashtable<>();
    /**
     * Per module, each component reference chain maps to the name issued for it; moduleData also
     * avoids these names.
     */
    private Map<Module, Map<ComponentReference, String>> modulesChainsTable = new Hashtable<>();

    private MachineNameManager machine_name_manager = new MachineNameManager();
    private OperationsNameManager operations_name_manager = new OperationsNameManager();
    private RecordItemsNameManager record_items_name_manager = new RecordItemsNameManager();

    /**
     * If called before setKeywords, the record manager receives the empty default list.
     */
    public void SetRecordExcludedWords(){
        this.record_items_name_manager.setExcluded_words(keywords);
    }

    public Map<String, List<String>> getImplementations_per_machine(){
        return this.operations_name_manager.getImplementations_per_machine();
    }

    public String record_data(String record_name, String record_item_name){
        return this.record_items_name_manager.record_data(record_name, record_item_name);
    }
    public void generateUniqueMachineNames(Project project){
        this.machine_name_manager.setExcluded_words(keywords);
        this.machine_name_manager.generate_machine_names(project);
    }
    public void resolveOperationNames(Project project){
        this.operations_name_manager.setExcluded_words(keywords);
        this.operations_name_manager.generate_operation_names(project);
    }
    public String generateUniqueClassName(String of_class){
        return this.machine_name_manager.generateUniqueClassName(of_class);
    }
    public String generateMainMachineName(){
        return this.machine_name_manager.generateMainMachineName();
    }
    public void setKeywords(String... words) {
        keywords = Arrays.asList(words);
    }

    public void setKeywords(Collection<String> collection){
        keywords = collection;
    }

    /**
     * Creates the table on the first request for a module; its global scope is already open from
     * the DataTable constructor.
     */
    private DataTable<DataField> moduleTable(Module module){
        if(!modulesDataTable.containsKey(module)) {
            DataTable<DataField> table = new DataTable<>();
            modulesDataTable.put(module, table);
            return table;
        }
        return modulesDataTable.get(module);
    }

    public String componentReferenceName(ComponentReference chain){
        return componentReferenceName(workingModule, chain);
    }

    /**
     * Names are cached per module and chain, so repeated calls return the same name. The base is
     * the prefix with dots turned into underscores, or the lowercased machine name when the prefix
     * is null or empty: prefix "a.b" gives "a_b", and if "a_b" is already a data name in an open
     * scope the result is "a_b_ref".
     */
    public String componentReferenceName(Module module, ComponentReference chain){
        if (!modulesChainsTable.containsKey(module))
            modulesChainsTable.put(module, new Hashtable<>());

        Map<ComponentReference, String> chainsTable = modulesChainsTable.get(module);
        // The chain table for the module is created even when the call then fails on a null chain.
        if(chain == null)
            throw new NullPointerException();
        if(chainsTable.containsKey(chain))
            return chainsTable.get(chain);

        String reference_name = (chain.prefixString() != null && chain.prefixString().length() > 0)
                ? chain.prefixString().replace(".","_")
                : chain.machine().name().toLowerCase();

        DataTable<DataField> table = moduleTable(module);
        // "_ref" is appended until the name is neither a keyword nor an existing data name.
        while(keywords.contains(reference_name) || table.containsName(reference_name))
            reference_name += "_ref";
        chainsTable.put(chain, reference_name);
        return reference_name;
    }

    public void setWorkingModule(Module module){ workingModule = module; }

    public String moduleData(DataField data){
        return moduleData(workingModule, data);
    }

    /**
     * Returns the existing name when the data is in any open scope. Otherwise, starting from
     * data.name(), "_data" is appended until the name is in no open scope, is not a keyword and is
     * not a reference name already issued for this module; the table is printed on each retry. For
     * example, "x" already used gives "x_data". The result is registered in the innermost scope.
     */
    public String moduleData(Module module, DataField data) {
        DataTable<DataField> table = moduleTable(module);
        if(table.containsData(data))
            return table.nameOf(data);

        String name = data.name();
        //Checks if any global name matches with newly registered data AND is not local
        while (true) {
            if(!table.containsGlobalData(name) || table.containsLocalData(name) || keywords.contains(name))
                if(!table.containsName(name) && !keywords.contains(name)
                        && !(modulesChainsTable.containsKey(module) && modulesChainsTable.get(module).containsValue(name)))
                    break;

            table.dumpInfo();
            System.out.println("doesn contains " + data);
            name += "_data";
        }
        table.addData(data, name);
        return name;
    }

    /**
     * Matches on the data's name in the global scope only and returns the first match found; when
     * there is none it throws IllegalArgumentException.
     */
    public String globalModuleData(Module module, DataField data){
        DataTable<DataField> table = moduleTable(module);
        for (DataField key_data : table.scopes.get(0).keySet())
            if(key_data.name().equals(data.name()))
                return table.scopes.get(0).get(key_data);

        throw new IllegalArgumentException("Module " + module + " doesn't contain data " + data);
    }

    public String generateUniqueName(String for_name){
        return generateUniqueName(workingModule, for_name);
    }
    /**
     * Unlike moduleData, the result is not registered, so repeated calls with the same input give
     * the same name: "x" already taken gives "_x", or "__x" if that is taken too.
     */
    public String generateUniqueName(Module module, String for_name){
        String name = for_name;
        DataTable<DataField> table = moduleTable(module);

        while (table.containsName(name) || keywords.contains(name)){ //Prefixes underscores until the name is unique
            name = "_" + name;
        }

        return name;
    }

    /**
     * Requires setWorkingModule to have been called; it resolves the name of that module's
     * machine.
     */
    public String getUniqueMachineName(){
        return this.machine_name_manager.getResolvedName(this.workingModule.machine().name());
    }

    public String getUniqueMachineName(String module_name){
        return this.machine_name_manager.getResolvedName(module_name);
    }
    public String get_resolved_operation_name(Machine abstractMachine, String base_name){
        return this.operations_name_manager.get_resolved_operation_name(abstractMachine, base_name);
    }

    public String get_resolved_operation_name(Implementation implementation, String base_name){
        return this.operations_name_manager.get_resolved_operation_name(implementation, base_name);
    }


    public String generate_unique_method_name(Machine abstractMachine, String base_name){
        return this.operations_name_manager.generate_unique_method_name(abstractMachine, base_name);
    }
    public String generate_unique_method_name(Implementation implementation, String base_name){
        return this.operations_name_manager.generate_unique_method_name(implementation, base_name);
    }

    public void openScope(){
        openScope(workingModule);
    }

    public void openScope(Module module){
        moduleTable(module).openScope();
    }

    public void closeScope(){
        closeScope(workingModule);
    }

    public void closeScope(Module module){
        moduleTable(module).closeScope();
    }


    /**
     * A stack of maps from data to name. addData writes to the top scope, while the lookups walk
     * from index 0 upward, so nameOf returns the outermost scope's name when the data appears in
     * several.
     */
    static class DataTable<T> {
        private Stack<Map<T, String>> scopes  = new Stack<>();

        public DataTable(){
            openScope();
        }

        public Map<T, String> scopeTable(){ return scopes.peek(); }

        public void openScope(){ scopes.push(new Hashtable<>()); }

        public void closeScope(){
            if(scopes.isEmpty())
                throw new IllegalStateException("Cannot close global scope");
            scopes.pop();
        }

        /**
         * Only the current scope is checked, so a name already used in an outer scope may be added
         * again here.
         */
        public void addData(T data, String name){
            if(scopeTable().containsValue(name))
                throw new IllegalArgumentException("Current scope already contains name: " + name);
             scopeTable().put(data, name);
        }

        public boolean containsData(T data){
            for (Map<T, String> scope : scopes)
                if(scope.containsKey(data))
                    return true;
            return false;
        }

        public boolean containsGlobalData(String name){
            return scopes.get(0).containsValue(name);
        }

        /**
         * Only scopes above the global one count as local.
         */
        public boolean containsLocalData(String name){
            Iterator<Map<T, String>> iter = scopes.iterator();
            iter.next();//skip first - global scope
            while (iter.hasNext()) {
                if(iter.next().containsValue(name))
                    return true;
            }
            return false;
        }

        public boolean containsName(String name){
            for (Map<T, String> scope : scopes) {
                if(scope.containsValue(name))
                    return true;
            }
            return false;
        }

        public String nameOf(T data){
            for (Map<T, String> scope : scopes) {
                if(scope.containsKey(data))
                    return scope.get(data);
            }
            return null;
        }

        public void dumpInfo(){
            System.out.println("+++++++++++++++++++");
            for (Map<T, String> scope : scopes) {
                System.out.println(scope);
            }
            System.out.println("+++++++++++++++++++");
        }
    }
}
