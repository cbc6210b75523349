/*
 * Assigns target-language names to machines and classes so that none collides with an excluded
 * word or with another assigned name. Machine names are fixed first by generate_machine_names, and
 * then generateMainMachineName picks the main class name against them. generateUniqueClassName
 * checks against both of those plus earlier class names, so it should run after the other two.
 * Clashes are resolved by appending a suffix until no rule fails.
 */
package sk.torvevel.bkpi.generator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import sk.torvevel.bkpi.model.Project;

public class MachineNameManager
{

    /**
     * Empty until a setter runs, so by default no name is excluded.
     */
    private Collection<String> excluded_words = Collections.<String> emptyList();
    /**
     * Maps each original machine name to its resolved name.
     */
    private Map<String, String> machine_names = new Hashtable<String, String>();
    private String main_class_name = new String();
    /**
     * Maps each requested class name to the unique name given for it, so a second request returns
     * the same name.
     */
    private Map<String, String> class_names = new Hashtable<String, String>();

    public void setExcluded_words(String... excluded_words)
    {
        this.excluded_words = Arrays.asList(excluded_words);
    }

    /**
     * Stores the collection itself, so later changes to it alter which names are excluded.
     */
    public void setExcluded_words(Collection<String> excluded_words)
    {
        this.excluded_words = excluded_words;
    }

    /**
     * Each machine's name gains _mch until it is not an excluded word and differs from every other
     * machine's original name. For example, with class excluded, a machine named class becomes
     * class_mch.
     */
    public void generate_machine_names(Project project)
    {
        for (int i = 0; i < project.machines().size(); i++)
        {
            String machine_name = new String(project.machines().get(i).name());
            boolean ok = false;
            while (!ok)
            {
                ok = true;
                if (excluded_words.contains(machine_name))
                {
                    ok = false;
                    machine_name += "_mch";
                }

                for (int j = 0; j < project.machines().size(); j++)
                {
                    if (j != i)
                    {
                        if (machine_name.equals(project.machines().get(j).name()))
                        {
                            ok = false;
                            machine_name += "_mch";
                        }
                    }
                }
            }
            machine_names.put(project.machines().get(i).name(), machine_name);
        }
    }

    public String getResolvedName(String name)
    {
        String resolved_name = new String();
        if (machine_names.containsKey(name))
        {
            resolved_name = machine_names.get(name);
        }
        else
        {
            // An unknown name gives null rather than an empty string.
            return null;
        }
        return resolved_name;
    }

    public boolean containsResolvedName(String name)
    {
        // Looks up original machine names, which are the keys, not the resolved ones.
        return machine_names.containsKey(name);
    }

    /**
     * Starts from MainClass, appends _mcls while any resolved machine name equals it, and stores
     * the result for generateUniqueClassName.
     */
    public String generateMainMachineName()
    {
        String main_class = new String("MainClass");
        while (machine_names.containsValue(main_class))
        {
            main_class += "_mcls";
        }
        main_class_name = main_class;
        return main_class;
    }

    public String generateUniqueClassName(String name)
    {
        if (class_names.containsKey(name))
        {
            return class_names.get(name);
        }
        String real_name = new String(name);
        boolean ok = false;
        // Each pass appends _cls on the first clash found, checking excluded word, machine name,
        // main class name and other class name in that order, and stops when none applies. For
        // example, Main with a machine resolved to Main becomes Main_cls.
        while (!ok)
        {
            ok = true;
            if (excluded_words.contains(real_name))
            {
                ok = false;
                real_name += "_cls";
            }
            else if (machine_names.containsValue(real_name))
            {
                ok = false;
                real_name += "_cls";
            }
            else if (main_class_name.equals(real_name))
            {
                ok = false;
                real_name += "_cls";
            }
            else if (class_names.containsValue(real_name))
            {
                ok = false;
                real_name += "_cls";
            }
        }
        class_names.put(name, real_name);
        return real_name;
    }
}
