/*
 * Scratch entry point that runs several unrelated steps in one pass. It fills nested string arrays
 * and prints them, then parses a project directory with ProjectParser. Next it forces a parameter
 * list into an Import through reflection. Last, it lists the installed javax.script engines and
 * evaluates a script with the parsed project bound as a variable. Each step runs in sequence
 * inside main, and the parsed Project is the only value carried from one step to a later one.
 */
package sk.torvevel.bkpi.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.model.clause.Import;
import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.expression.IntegerLiteral;
import sk.torvevel.bkpi.parser.ProjectParser;
import sk.torvevel.bkpi.parser.javacc.ParseException;

public class Main {

	/**
	 * Prints the string, then its content without the first and last character, then each
	 * character on its own line. substring(1, length-1) throws for strings shorter than two
	 * characters, so s must be non-null and at least two characters long.
	 */
	public static void processString(String s){
		System.out.println("process: " + s);
		System.out.println("substring: " + s.substring(1, s.length()-1));
		for(int i = 0; i < s.length(); i++){
			System.out.println("char: " + s.charAt(i));
		}
	}

	public static void main(String[] args) throws IOException, ParseException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchFieldException, ScriptException {
		
		//create arrays in tests
		String[] a = new String[10];
		String[][] b = new String[3][10];
		String[][][] c = new String[2][3][4];
		
		// fill2 writes the value into every leaf of the 2x3x4 array and returns that same array,
		// so all 24 cells print as "32".
		String[][][] fill = fill2(new String[2][3][4], "32");
		System.out.println(Arrays.deepToString(fill));
		// fill recurses while the first element is itself an array. So b gets 3 rows of 10
		// "multi", and every one of the 24 leaves of c is set to "3".
		fill(b, "multi");
		fill(c, "3");
		System.out.println(Arrays.deepToString(c));
		System.out.println(Arrays.deepToString(b));
		
		Arrays.fill(a, "halo");
		System.out.println(Arrays.deepToString(a));
		
		for(String p : a){
		    System.out.println(p);
		}
		
		File path2 = new File("/home/user/AB/bprj/letisko");
		// machines().get(0) below throws IndexOutOfBoundsException if the parsed project has no
		// machines.
		Project project = new ProjectParser(path2).parseProject(new Hashtable<String, String>());
		Machine mac = project.machines().get(0);
		
		//machine import and change parameters
		    Import import1 = new Import("haloo", mac);
		    // getDeclaredField finds only fields declared on Import itself and throws
		    // NoSuchFieldException otherwise. setAccessible must run before set, or set can throw
		    // IllegalAccessException. The field is then replaced with a one-element list holding
		    // the literal 5, and the next print shows the result through formalParametersValues.
		    Field params = Import.class.getDeclaredField("parameters");
		    
		    IntegerLiteral pp = new IntegerLiteral(5);
		    
		    params.setAccessible(true);
		    params.set(import1, Arrays.asList(pp));
		    
		    System.out.println(params);
		    System.out.println("parameters: " + import1.formalParametersValues());
		//end
		    
		    //list all available scripting engines, exit if there is none
		    ScriptEngineManager manager = new ScriptEngineManager();
	        List<ScriptEngineFactory> factories =
	            manager.getEngineFactories();
	         
	        // With no engine factories registered, main returns here and the script step below
	        // never runs.
	        if(factories.isEmpty()) {
	            System.out.println("No scripting engines were found");
	            return;
	        }
	         
	        System.out.println("The following " + factories.size() +
	                           " scripting engines were found");
	        System.out.println();
	         
	        for(ScriptEngineFactory f : factories) {
	            // Get information about this engine
	            System.out.println("Engine name: " + f.getEngineName());
	            System.out.println("\tVersion: " + f.getEngineVersion());
	            System.out.println("\tLanguage: " + f.getLanguageName());
	             
	            List<String> extensions = f.getExtensions();
	             
	            if(extensions.size() > 0) {
	                System.out.println("\tEngine supports the following extensions:");
	                for(String ext : extensions) {
	                    System.out.println("\t\t" + ext);
	                }
	                 
	            }
	             
	            if(f.getNames().size() > 0) {
	                System.out.println("\tEngine has the following short names:");
	                for(String name : f.getNames()) {
	                    System.out.println("\t\t" + name);
	                }
	            }
	             
	            System.out.println("=========================");
	        }
	        
	        //get engine, put variables, eval script
	        
	        ScriptEngineManager factory = new ScriptEngineManager();
	        // The engine is looked up by the short name "python". The parsed project is bound
	        // under the name project before eval, so the script reaches it by that name.
	        // Try-with-resources closes the reader even when eval throws a ScriptException.
	        ScriptEngine engine = factory.getEngineByName("python");
	        engine.put("project", project);
	        try (FileReader script = new FileReader("pyScript.py")) {
	            engine.eval(script);
	        }

	}// end main function


	
	//trying to can create new array in function
	private static <T> T[] createArray(T f){
	    return null;
	}
	
	//tried to more universal -  fill any number of array dimensions
	private static void fill(Object[] t, Object value){
	    // Only t[0] decides whether to recurse, so t must be non-empty and uniformly nested; an
	    // empty array throws ArrayIndexOutOfBoundsException. At the innermost level Arrays.fill
	    // writes value into every slot. It throws ArrayStoreException if value does not fit that
	    // array's element type.
	    if(t[0] instanceof Object[]){
    	    for(Object ts : t){
    	        fill((Object[]) ts, value);
    	    }
	    }else{
	        Arrays.fill(t, value);
	    }
	}
	
	//trying to use generics
	private static <T> T[] fill2(T[] t, Object value){
        // Same walk as fill, with deeper levels handed to fill, but it returns t so a freshly
        // allocated array can be filled and used in one expression.
        if(t[0] instanceof Object[]){
            for(Object ts : t){
                fill((Object[]) ts, value);
            }
        }else{
            Arrays.fill(t, value);
        }
        return t;
    }

	/**
	 * Parses the project in a fixed directory and discards the result, so constructing Main only
	 * has the side effects of parsing and its checked exceptions.
	 */
	public Main() throws FileNotFoundException, ParseException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		File path = new File("/home/user/AB/cgen");
		new ProjectParser(path).parseProject(new Hashtable<String, String>());
	}

}
