/*
 * Resolves the method names used for B operations so that all implementations of the same abstract
 * machine share one name per operation, and issues names for other generated methods that avoid
 * those. generate_operation_names must run first: it lists, for each abstract machine, the
 * implementations that have own or promoted operations, then resolves names and copies each one
 * into every listed implementation that defines or promotes an operation of that name. The lookup
 * methods read those tables and fall back to generate_unique_method_name, whose results are cached
 * per abstract machine name. Excluded words are avoided whenever a name is created.
 */
package sk.torvevel.bkpi.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.model.clause.OperationB0;
import sk.torvevel.bkpi.model.clause.OperationDeclaration;
import sk.torvevel.bkpi.model.component.Implementation;
import sk.torvevel.bkpi.model.component.Machine;

public class OperationsNameManager {
    private Collection<String> excluded_words = Collections.emptyList();
    /**
     * Implementation name to (operation name to resolved method name).
     */
    private Map<String, Hashtable<String,String>> operation_names;
    /**
     * Machine name to (requested name to issued name); both generate_unique_method_name overloads
     * share this cache.
     */
    private Map<String, Hashtable<String,String>> other_generated_methods;

    /**
     * Only implementations with at least one own or promoted operation are listed, in project
     * order and without duplicates.
     */
    private Map<String, List<String>> implementations_per_machine; //"Machinename", "Impl1", "Impl1.1"...

    public OperationsNameManager(){
        this.operation_names = new Hashtable<>();
        this.other_generated_methods = new Hashtable<>();
        this.implementations_per_machine = new Hashtable<>();
    }

    public void setExcluded_words(String... words){
        this.excluded_words = Arrays.asList(words);
    }

    public void setExcluded_words(Collection<String> collection){
        this.excluded_words = collection;
    }


    public Map<String, List<String>> getImplementations_per_machine() {
        return implementations_per_machine;
    }

    public void generate_operation_names(Project project){
        // First pass: groups implementation names by abstract machine; a machine whose
        // implementations all lack operations gets no entry.
        for (Implementation implementation: project.implementations()) {
            if(implementations_per_machine.containsKey(implementation.abstractMachine().name())){
                if(!implementations_per_machine.get(implementation.abstractMachine().name()).contains(implementation.name())){
                    if(implementation.getOperations().size() >  0 || implementation.promotedOperations().size() > 0)
                        implementations_per_machine.get(implementation.abstractMachine().name()).add(implementation.name());
                }

            }
            else{
                if(implementation.getOperations().size() > 0 || implementation.promotedOperations().size() > 0){
                    implementations_per_machine.put(implementation.abstractMachine().name(), new ArrayList<>());
                    implementations_per_machine.get(implementation.abstractMachine().name()).add(implementation.name());
                }
            }
        }
        for (Implementation implementation : project.implementations()) {
            // Tables are created only for implementations with operations; the others run neither
            // loop below, so their missing table is never read there.
            if((implementation.getOperations().size() > 0 || implementation.promotedOperations().size() > 0)
                    && !operation_names.containsKey(implementation.name())){
                operation_names.put(implementation.name(), new Hashtable<>());
            }

            for(OperationB0 operation : implementation.getOperations()){
                // A name already set, possibly by an earlier implementation of the same machine,
                // is kept, so the first implementation in project order decides shared names.
                if(!operation_names.get(implementation.name()).containsKey(operation.name())){
                    String resolved_name = new String(operation.name());
                    // "_op" is appended while the name is excluded or already resolved within this
                    // implementation; for example, operation "new" with "new" excluded becomes
                    // "new_op".
                    while(excluded_words.contains(resolved_name) || operation_names.get(implementation.name()).containsValue(resolved_name)){
                        resolved_name += "_op";
                    }
                    // Copies the name to every implementation of the same abstract machine that
                    // contains this operation (by equals) or promotes an operation of the same
                    // name, this implementation included.
                    for(Implementation impl : project.implementations()){
                        if(implementations_per_machine.get(implementation.abstractMachine().name()).contains(impl.name())){
                            if(impl.getOperations().contains(operation)){
                                if(!operation_names.containsKey(impl.name())){
                                    operation_names.put(impl.name(), new Hashtable<>());
                                }
                                operation_names.get(impl.name()).put(operation.name(), resolved_name);
                            }else{
                                boolean contains_this = false;
                                for(OperationDeclaration declaration : impl.promotedOperations())
                                {
                                   if(declaration.operationName().equals(operation.name()))
                                       contains_this = true;
                                }
                                if(contains_this){
                                    if(!operation_names.containsKey(impl.name())){
                                        operation_names.put(impl.name(), new Hashtable<>());
                                    }
                                    operation_names.get(impl.name()).put(operation.name(), resolved_name);
                                }
                            }
                        }
                    }
                }
            }
            // Mirrors the loop above for promoted operations, matching on declaration equality or
            // on an own operation of the same name.
            for(OperationDeclaration declaration : implementation.promotedOperations()){
                if(!operation_names.get(implementation.name()).containsKey(declaration.operationName())){
                    String resolved_name = new String(declaration.operationName());
                    while(excluded_words.contains(resolved_name) || operation_names.get(implementation.name()).containsValue(resolved_name)){
                        resolved_name += "_op";
                    }
                    for (Implementation impl: project.implementations()){
                        if(implementations_per_machine.get(implementation.abstractMachine().name()).contains(impl.name())){
                            if(impl.promotedOperations().contains(declaration)){
                                if(!operation_names.containsKey(impl.name())){
                                    operation_names.put(impl.name(), new Hashtable<>());
                                }
                                operation_names.get(impl.name()).put(declaration.operationName(), resolved_name);
                            }else{
                                boolean contains_this = false;
                                for(OperationB0 operation : impl.getOperations())
                                {
                                    if(operation.name().equals(declaration.operationName()))
                                        contains_this = true;
                                }
                                if(contains_this){
                                    if(!operation_names.containsKey(impl.name())){
                                        operation_names.put(impl.name(), new Hashtable<>());
                                    }
                                    operation_names.get(impl.name()).put(declaration.operationName(), resolved_name);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the resolved operation name when this implementation has one; otherwise the fallback
     * name from generate_unique_method_name.
     */
    public String get_resolved_operation_name(Implementation implementation, String operation_name){
        if(operation_names.containsKey(implementation.name())){
            if(operation_names.get(implementation.name()).containsKey(operation_name)){
                return operation_names.get(implementation.name()).get(operation_name);
            }else{
                return generate_unique_method_name(implementation, operation_name);
            }
        }
        return generate_unique_method_name(implementation, operation_name);
    }

    /**
     * Reads the table of the first listed implementation of the machine; with no listed
     * implementations, or no entry there, the fallback name is used.
     */
    public String get_resolved_operation_name(Machine machine, String operation_name){
        if(implementations_per_machine.containsKey(machine.name())){
            if(operation_names.get(implementations_per_machine.get(machine.name()).get(0)).containsKey(operation_name)){
                return operation_names.get(implementations_per_machine.get(machine.name()).get(0)).get(operation_name);
            }else{
                return generate_unique_method_name(machine, operation_name);
            }
        }
        return generate_unique_method_name(machine, operation_name);
    }

    /**
     * A cached result for this machine and requested name is returned as is. Otherwise "_met" is
     * appended while the name equals a resolved operation name of any listed implementation of the
     * machine, or is excluded: "init" used as an operation name gives "init_met". The result is
     * cached, so later calls with the same input return it.
     */
    public String generate_unique_method_name(Machine machine, String operation_name){
        String returning_name = new String();

        boolean contains_another_method;

        if(!other_generated_methods.containsKey(machine.name())){
            other_generated_methods.put(machine.name(), new Hashtable<>());
        }

        if(other_generated_methods.get(machine.name()).containsKey(operation_name)){
            returning_name = new String(other_generated_methods.get(machine.name()).get(operation_name));
        }
        else{
            returning_name = new String(operation_name);
            do{
                contains_another_method = false;
                if(implementations_per_machine.containsKey(machine.name())){
                    for(String implementation_name : implementations_per_machine.get(machine.name())){
                        // Each listed implementation has a table once generate_operation_names has
                        // run, as both are limited to implementations with operations.
                        if(operation_names.get(implementation_name).containsValue(returning_name)){
                            contains_another_method = true;
                        }
                    }
                }
                if(excluded_words.contains(returning_name)){
                    contains_another_method = true;
                }
                if(contains_another_method)
                    returning_name += "_met";
            }while(contains_another_method);
        }

        other_generated_methods.get(machine.name()).put(operation_name, returning_name);
        return returning_name;
    }

    /**
     * Keyed by the abstract machine's name, so asking through an implementation or through its
     * abstract machine returns the same cached name.
     */
    public String generate_unique_method_name(Implementation implementation, String operation_name){
        String returning_name = new String();

        boolean contains_another_method;

        if(!other_generated_methods.containsKey(implementation.abstractMachine().name())){
            other_generated_methods.put(implementation.abstractMachine().name(), new Hashtable<>());
        }

        if(other_generated_methods.get(implementation.abstractMachine().name()).containsKey(operation_name)){
            returning_name = new String(other_generated_methods.get(implementation.abstractMachine().name()).get(operation_name));
        }
        else{
            returning_name = new String(operation_name);
            do{
                contains_another_method = false;
                if(implementations_per_machine.containsKey(implementation.abstractMachine().name())){
                    for(String implementation_name : implementations_per_machine.get(implementation.abstractMachine().name())){
                        if(operation_names.get(implementation_name).containsValue(returning_name)){
                            contains_another_method = true;
                        }
                    }
                }
                if(excluded_words.contains(returning_name)){
                    contains_another_method = true;
                }
                if(contains_another_method)
                    returning_name += "_met";
            }while(contains_another_method);
        }

        other_generated_methods.get(implementation.abstractMachine().name()).put(operation_name, returning_name);
        return returning_name;
    }
}
