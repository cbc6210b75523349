/*
 * Finds component files by extension in the project directory and in any library directories, then
 * parses components by name on demand and caches each result. parseProject resets the caches and
 * lists and requests every project component; it must run before getComponent, which uses the map
 * it creates. Each file is read twice: a preprocessing pass collects PreprocessData, then the
 * parser is reset on a fresh stream and builds the Component with it. The parser is given this
 * object as its DependencyResolver, and lastFile stacks the files of parses still in progress.
 */
package sk.torvevel.bkpi.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import sk.torvevel.bkpi.model.Project;
import sk.torvevel.bkpi.model.component.Component;
import sk.torvevel.bkpi.model.component.Implementation;
import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.component.Refinement;
import sk.torvevel.bkpi.parser.javacc.Parser;

public class ProjectParser implements DependencyResolver {
	private static org.apache.log4j.Logger logger = sk.torvevel.bkpi.logging.Logger.getLogger(ProjectParser.class);

	public static String MACHINE_EXTENSION = ".mch";
	public static String REFINEMENT_EXTENSION = ".ref";
	public static String IMPLEMENTATION_EXTENSION = ".imp";
	
	private List<Implementation> implementations;
	private List<Refinement> refinements;
	private List<Machine> machines;
	private File projectDirectory;
	/**
	 * Maps a base name, meaning the file name without its extension, to the absolute file; these
	 * entries win over libraryFiles.
	 */
	private Map<String, File> projectFiles = new Hashtable<>();
	private Map<String, File> libraryFiles = new Hashtable<>();	
	private Collection<String> librariesPaths = Collections.emptyList();
	private Map<String, Component> processedComponents;
	private Stack<File> lastFile = new Stack<>();
	
	public ProjectParser(File projectDirectory) {
		this.projectDirectory = projectDirectory;
		this.projectFiles = collectBFiles(this.projectDirectory);
	}
	
	public void setLibraries(String... libraries) {
		setLibraries(Arrays.asList(libraries)); 
	}
	
	/**
	 * Rebuilds the library map from scratch. When two libraries hold the same base name, the one
	 * listed later wins. A missing or non-directory path throws ProjectParseException naming that
	 * path.
	 */
	public void setLibraries(Collection<String> libraries) {
		this.librariesPaths = libraries;
		libraryFiles = new Hashtable<>();
		for(String lib : this.librariesPaths) {
			File library = new File(lib);
			if(!library.exists())
				throw new ProjectParseException("Library directory does not exist: " + library, library);
			if(!library.isDirectory())
				throw new ProjectParseException("Library is not directory", library);
			libraryFiles.putAll(collectBFiles(library));
		}
	}
	
	/**
	 * Scans only the top level of directory. "Pump.mch" becomes key "Pump". If one base name
	 * exists with two extensions, whichever file is listed last overwrites the other.
	 */
	private Map<String, File> collectBFiles(File directory) {
		Map<String, File> files = new Hashtable<>(); 
		for(File file : directory.listFiles()) {
			if(file.isFile()) {
				String fileName = file.getName();
				if(fileName.endsWith(MACHINE_EXTENSION)) {
					files.put(fileName.substring(0, fileName.lastIndexOf(MACHINE_EXTENSION)), file.getAbsoluteFile());
				} else if(fileName.endsWith(REFINEMENT_EXTENSION)) {
					files.put(fileName.substring(0, fileName.lastIndexOf(REFINEMENT_EXTENSION)), file.getAbsoluteFile());
				} else if(fileName.endsWith(IMPLEMENTATION_EXTENSION)) {
					files.put(fileName.substring(0, fileName.lastIndexOf(IMPLEMENTATION_EXTENSION)), file.getAbsoluteFile());
				}
			}
		}
		return files;
	}
		
	/**
	 * Names are taken in hash order, but components requested during a parse are resolved and
	 * cached first. The properties table is handed to the Project.
	 */
	public Project parseProject(Hashtable<String, String> properties) throws ProjectParseException, FileNotFoundException {
		implementations = new ArrayList<Implementation>();
		machines = new ArrayList<Machine>();
		refinements = new ArrayList<Refinement>();
		processedComponents = new Hashtable<String, Component>();
			
		for(String name : projectFiles.keySet()) {
			getComponent(name);
		}
		
		return new Project(machines, refinements, implementations, properties);
	}
	
	@Override
	public Component getComponent(String name) {
		// A cached component is returned without parsing again, so each name is parsed
		// successfully at most once per parseProject run.
		if(processedComponents.containsKey(name)) {
			return processedComponents.get(name);
		} else {
			File file;
			if(projectFiles.containsKey(name)) {
				file = projectFiles.get(name);
			} else if(libraryFiles.containsKey(name)) {
				file = libraryFiles.get(name);
			} else {
				// A name found in neither map fails with a plain RuntimeException, not
				// ProjectParseException.
				throw new RuntimeException("Missing component: " + name);
			}
			
			logger.info("## Parsing: " + name);
			
			// Pushed before parsing so that a failure is reported against the file being parsed.
			lastFile.push(file);
			Parser parser = null;
			try {
				parser = Parser.myParser(file, this);
			} catch (FileNotFoundException e) {
				throw new ProjectParseException(e, file);
			}
			Component c;
			// The parser is reset on a fresh stream for the second pass, and try-with-resources
			// closes the stream when the block ends, including on failure.
			try (FileInputStream stream = new FileInputStream(file)) {
				PreprocessData data = parser.Preprocess();
				parser.ReInit(stream);
				parser.setPreprocessedData(data);
				c = parser.Component();
				processedComponents.put(name, c);
			} catch (Exception e) {
				throw new ProjectParseException(e, lastFile.peek());
			}
			lastFile.pop();
			
			logger.info("## End of Parsing: " + name);
			
			// Implementation is tested first, then Machine, then Refinement, so an object matching
			// several goes only into the first matching list; one matching none is cached but
			// listed nowhere.
			if(c instanceof Implementation) {
				implementations.add((Implementation)c);
			} else if(c instanceof Machine) {
				machines.add((Machine)c);
			} else if(c instanceof Refinement) {
				refinements.add((Refinement)c);
			}
			return c;
		}
	}
}
