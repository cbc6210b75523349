/*
 * Builds the module structure of a parsed project. On construction it groups each machine with its
 * refinement chain, plus its implementation when the resolver says that implementation is
 * generated, and wires the imported modules. It then builds one import tree for each
 * implementation whose machine name no generated implementation imports or extends. moduleTree
 * first expands that tree with importsChains and only then resolves sees clauses with seesChains.
 * Sees resolution searches the finished tree and records sees dependencies and import paths on the
 * common ancestor module. Trees are made of the nested Node, Edge and ImportEdge classes.
 */
package sk.torvevel.bkpi.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import sk.torvevel.bkpi.generator.CompiledImplementationsResolver;
import sk.torvevel.bkpi.logging.Logger;
import sk.torvevel.bkpi.model.clause.Import;
import sk.torvevel.bkpi.model.clause.SeenMachine;
import sk.torvevel.bkpi.model.component.AbstractComponent;
import sk.torvevel.bkpi.model.component.Implementation;
import sk.torvevel.bkpi.model.component.Machine;
import sk.torvevel.bkpi.model.component.Refinement;

//project ma na inicializacii vypocitat genealogicke vystupenie komponentov

public class Project {

	private List<Implementation> implementations;
	private List<Refinement> refinements;
	private List<Machine> machines;
	/**
	 * Holds one module per machine; createModules throws if a second, independent refinement chain
	 * reaches a machine that already has one.
	 */
	private Map<Machine,Module> modules; //all modules
	private List<Module> mainModules = new ArrayList<Module>();
	/**
	 * Keyed by Module, which does not override equals or hashCode, so lookups go by the same
	 * module instance.
	 */
	private Map<Module,Node<Module>> mainModulesGraphs = new Hashtable<Module, Node<Module>>();
	
	private static org.apache.log4j.Logger log = Logger.getLogger(Project.class);
	
	/**
	 * Decides for each implementation whether it is generated; the constructor sets it up before
	 * createModules asks it.
	 */
	private CompiledImplementationsResolver CIR = new CompiledImplementationsResolver();

	public Project(List<Machine> machines, List<Refinement> refinements,
			List<Implementation> implementations, Hashtable<String, String> MIPairs){
		
		
		this.machines = machines;
		this.refinements = refinements;
        this.implementations = implementations;
        
        // Both resolver calls must come before createModules, which consults
        // generateImplementation for each implementation.
        CIR.createImplementationsPerMachine(machines, implementations);
        CIR.setMIPairs(MIPairs);
		
		createModules();
		
	}
	
	
	private final void createModules(){

		//set of imported machines, for determine if is parent or not in tree creation
		Set<String> importedMachines = new TreeSet<String>();

		//all machines to generate without implementaation
		List<Machine> nomachines = new ArrayList<Machine>(machines);
		
		//all modules with all their components
		modules = new Hashtable<Machine,Module>();
		
		//all refinements
		List<Refinement> refs = new ArrayList<Refinement>(refinements);
		
		// Step one: each generated implementation gets a module with its whole refinement chain.
		// Its refinements and machine are then withdrawn from the leftover pools.
		for(Implementation imp: implementations){

			
			//not in compiled pair
            if( CIR.generateImplementation(imp.abstractMachine(), imp) ){
                
                List<Refinement> refinements = new ArrayList<Refinement>();
                
                AbstractComponent refineIdentification = imp.refinedComponent();
                        
                while(refineIdentification instanceof Refinement) {
                        refinements.add(0, (Refinement)refineIdentification );
                        refineIdentification = ((Refinement)refineIdentification).refinedComponent();
                }

                //implementation
                Module module = new Module(imp.abstractMachine(),
                		refinements,
                		imp
                		);
                
                modules.put( imp.abstractMachine() , module);
                
                refs.removeAll(refinements);
                nomachines.remove(imp.abstractMachine());
                
                //save imports of implementation in presentation namespace
                for(Import j: imp.imports()){
                	// Names are collected, not objects; a machine whose name appears here cannot
                	// become a tree root.
                	importedMachines.add(j.machine().name());
                }
                // Extended machines are imported too, so they are no roots either.
                for(Import j: imp.extendedMachines()){
                	importedMachines.add(j.machine().name());
                }
            }
            
        }

		//create modules from refines
        int p = 0;
		// Step two: the remaining refinements are grouped into chains, each started from its most
		// concrete member, one that no pooled refinement refines.
		while( p < refs.size() ){
			
			Refinement ref = refs.get(p++);
			
			boolean first = true;
			
			//try find if is reffined in another ref in pool
			//if yes dont go it
			for(Refinement refiN : refs ){
				
				if( refiN.refinedComponent() == ref ){
					first = false;
					break;
				}
				
			}
			
			// Example: pool [R1, R2], with R2 refining R1 and R1 refining M. R1 is skipped because
			// R2 refines it, and R2 starts the chain [R1, R2] for M. Both leave the pool, and p
			// restarts at 0 because the removal shifts the indices.
			if(first){
				
                List<Refinement> refinements = new ArrayList<Refinement>();
                refinements.add(0, ref);
                //abstract machine
                AbstractComponent refineIdentification = ref.refinedComponent();
                
                Machine machine;
                
                while(refineIdentification instanceof Refinement) {
                        refinements.add(0, (Refinement)refineIdentification );
                        refineIdentification = ((Refinement)refineIdentification).refinedComponent();
                }
                
                
                //all first refinement should have abstract Machine as refined machine
                machine = (Machine)refineIdentification;

                
                
                //create module just for refinement and without implementation
                Module module = new Module( machine , refinements, null);

                //project invariant, every one Machine have only one independent module,
                //which has been generate of independent set of refinements (refined independently)
                if( modules.containsKey(machine) ){
                	throw new RuntimeException("more independent refinements of abstract machine: " + machine);
                }
                
                modules.put( machine, module);
                
                //reset position counter, have independent set of refinement
                p = 0;
                refs.removeAll(refinements);
                nomachines.remove(machine);
                
			}
			
		}

		// Any refinement that never became part of a chain makes construction fail here.
		if(refs.size() > 0){
			throw new RuntimeException("Some refinements left in pool!");
		}
		
		//create modules generated without implementation yet
		for(Machine machine: nomachines){
			// Step three: each machine that got no module in steps one or two gets a module
			// holding only the machine.
			Module module = new Module(machine);
			assert !modules.containsKey(machine);
			modules.put(machine, module);
		}
		

    	//push to module imported modules
    	for(Module module : modules.values()){
    		
    		// Only imports become imported modules, not extended machines. A machine without a
    		// module adds a null entry, since Hashtable.get returns null for a missing key.
    		if(module.implementation() != null){

    			List<Module> importedModules = new ArrayList<Module>();
    		
    			for(Import import1: module.implementation().imports()){
    				
    				Module importedModule = modules.get(import1.machine());
    				importedModules.add(importedModule);
    				
    			}
                
                //install import list to module
                module.setImportedModules(importedModules);
                
    		}

    	}

		//add main trees
		//iterate over modules and find parents and add to forest
		for(Implementation i: implementations){

			// The roots are implementations whose machine no generated implementation imports or
			// extends.
			// Each one gets its own import tree.
			if( ! importedMachines.contains(i.abstractMachine().name()) ){
				
				Module root = modules.get(i.abstractMachine());
				// Roots are handled in implementation order, and each tree is stored only after
				// moduleTree returns. So the static-sees lookup in seesChains searches only trees
				// built earlier.
				Node<Module> tree = moduleTree(root);
				
				mainModules.add(root);
				mainModulesGraphs.put(root, tree);
	            
			}
			
		}

        log.debug("Machines without implementation: " + nomachines);
        log.debug("IMPORTED MACHINES: " + importedMachines);

		
	}
	
	public List<Machine> machines(){
		return Collections.unmodifiableList(machines);
	}

	public List<Implementation> implementations(){
		return Collections.unmodifiableList(implementations);
	}

	public Collection<Module> modules(){
		return modules.values();
	}

	public List<Module> rootModules(){
		return mainModules;
	}

	public Module moduleOfMachine(Machine machine){
		return modules.get(machine);
	}

	public Map<Module,Node<Module>> rootModulesGraphs(){
		return mainModulesGraphs;
	}
	
	//create Tree structure to children
	private Node<Module> moduleTree(Module root){
		// A root node is named by its bare machine name; importsChains gives child nodes dotted
		// names.
		Node<Module> node = new Node<Module>();
		node.module = root;
		
		node.name = root.machine().name();
		
		//imports it goes to one Module
		importsChains(node);
		
		//seenModule is from different model than Imported Module
		seesChains(node);
		
		return node;
		
	}
	
	/**
	 * Resolves each sees clause of this node's most refined component to a node in the tree, then
	 * recurses into the imported children. It needs importsChains to have run on the whole tree
	 * first.
	 */
	private void seesChains(Node<Module> node){

		log.info("Process Sees Chains: " + node);

		List<Edge<Module>> edgesSeen = new ArrayList<Edge<Module>>();

		List<SeenMachine> seenMachines;

		if( node.module.implementation() != null ){
			seenMachines = node.module.lastComponent().seenMachines();
		}else{
			seenMachines = node.module.lastComponent().seenMachines();
		}
		
		//test each sees
		for(SeenMachine machine: seenMachines){
			
			log.info("SEARCH: " + machine.path() + " " + machine.machine().name());
			
			//iterate over the ancestors and look for an imported node
			//whose import path matches the sees path
			
			Node<Module> root = null;
			Node<Module> testedNode;

			testedNode = node;

			Edge<Module> currentEdge;

			List<Edge<Module>> sourcePath = new ArrayList<Edge<Module>>();
			List<ImportEdge<Module>> targetPath = null;
			
			// Climbs one ancestor at a time. At each ancestor, every node of its subtree, the
			// ancestor included, that holds the very same machine object is a candidate. At a root
			// node the loop never runs, so only sees with an empty path can resolve.
			while( (currentEdge = testedNode.parentEdge) != null ){

				Node<Module> newRoot;
				newRoot = currentEdge.parent;
				sourcePath.add(0, currentEdge);

				log.info("check acnestor: " + newRoot);
				
				outerloop:
				for(Node<Module> candidate: newRoot.allChildren()){
					
					if(  candidate.module.machine() == machine.machine() ){
						
						log.info("\tcheck " + candidate);

						Stack<String> reversedPath = new Stack<String>();

						Node<Module> cloneCandidate = candidate;
						targetPath = new ArrayList<ImportEdge<Module>>();
						ImportEdge<Module> importEdge;
						
						// Collects the non-empty import prefixes from the candidate up to the
						// ancestor. Popping the stack yields them outermost first, the order in
						// which the sees path is compared.
						while ( (importEdge = cloneCandidate.parentEdge) != null && cloneCandidate != newRoot ){
							
							if( importEdge.name != null && importEdge.name.length() > 0 ){
								reversedPath.push(importEdge.name);
							}
							
							targetPath.add(0,importEdge);
							
							cloneCandidate = importEdge.parent;
							
						}
						
						log.info("\treversed: " + reversedPath);
						log.info("\tcompare: " + machine.path() + " and " + reversedPath);
						
						//try compare paths
						if(machine.path().size() == reversedPath.size()){
							
							for(String part: machine.path()){
								
								log.info("checking: " + part + " equals " + reversedPath.peek() + " ?: " + part.equals(reversedPath.peek()) );
								
								//compare parts
								//if fail
								if( ! part.equals( reversedPath.pop() ) ){
									//continue seeking other candidate 
									continue outerloop;
								}
								
							}

							//finish cycle & got machine and root as tops of cycle
							log.info("Yeah " + machine + " is correct");
							root = candidate;
							break outerloop;
							
						}
						
					}
					
				}

				if(root != null){
					break;
				}

				// When nothing matches under this ancestor, the sees reference is delegated
				// through it before the climb goes on.
				newRoot.module.addSeenReferenceDelegation(machine);
				
                testedNode = currentEdge.parent;
                
			}//cycle over Nodes in acnestors chain
			
			if(root == null){

				// An unresolved sees with no path is treated as static. It uses a matching node
				// from a tree built earlier, or else a fresh node for the machine's module, and
				// adds only a "static" edge, with no sees dependency or import path. With a
				// non-empty path, construction fails and names the component.
				if( machine.path().size() == 0 ){
					
					for(Node<Module> m : mainModulesGraphs.values()){
						
						for(Node<Module> candidate: m.allChildren()){

							if(  candidate.module.machine() == machine.machine() ){
								root = candidate;
							}
						}
						
					}
					
					if(root == null){
						root = new Node<Module>();
						root.module = moduleOfMachine(machine.machine());
						root.name = machine.machine().name();
					}
					
					//put seen static to log
					machine.setIsImported(false);
					
					if(root == null){
						throw new IllegalStateException("Invalid sees chain: "
								+ node.module.lastComponent() + " -> " + machine.fullName() );
					}
					
					System.out.println( node + " |-> " + machine);
					
					Edge<Module> seenStatic = new Edge<Module>(node, root, "static");
					edgesSeen.add(seenStatic);

					//static sees is not needed to put to sees dependencies, just to sees edges for type checking
					log.warn(machine.machine().name() + " is seen, but not imported");
					
					continue;
					
				}else{
				
					List<String> implAtVer = new ArrayList<String>();
					
					//find define in
					for(SeenMachine t: node.module.lastComponent().seenMachines() ){
						
						if( t.equals(machine) ){
							implAtVer.add(node.module.lastComponent().name());
						}
						
					}
					
					String format = String.format("Sees chain: %s defined in: %s is not valid (not imported in project)",
							machine.fullName(),
							implAtVer);
					throw new IllegalStateException(format);
				}
				
			}

			machine.setIsImported(true);
			
            // sourcePath starts with the edge into the ancestor where the match was found, so
            // towerRoot is that common ancestor. In the example above, R records the dependency
            // (M1, M2) and the Import of M2 as the path, so sortedImports on R puts M2 before M1.
            Edge<Module> r = sourcePath.get(0);
            Node<Module> towerRoot = r.parent;

            System.out.println("root: " + towerRoot);
            System.out.println("source path: " + sourcePath);
            System.out.println("target path: " + targetPath);

            List<Import> targetPathImports = new ArrayList<Import>(targetPath.size());
            
            for(ImportEdge<Module> p: targetPath){
            	targetPathImports.add(p.importedMachine);
            }
            
            	//add sees dependency on root
            	towerRoot.module.addSeesDependency(sourcePath.get(0).child.module.machine(),
            			targetPath.get(0).child.module.machine() );
            
            towerRoot.module.addImportPath(machine, targetPathImports);
            
            // The sees edge is named after the seen machine's prefix text.
            Edge<Module> seen = new Edge<Module>(node, root, machine.prefixString());
            edgesSeen.add(seen);

		}

		node.seen = edgesSeen;

		// Recursion follows only valid imports; edges kept in invalidImports are not visited.
		for(Edge<Module> edge: node.imported){
			seesChains(edge.child);
		}
		
	}
	
	/**
	 * Expands the import tree below node from its implementation's imports and extended machines,
	 * giving each child a dotted name built from the prefixes along the way. A node without an
	 * implementation gets an empty imported list, which allChildren and seesChains rely on.
	 */
	private void importsChains(Node<Module> node){
		
        List<ImportEdge<Module>> importEdges = new ArrayList<ImportEdge<Module>>();

		if( node .module.implementation() != null ){
			
			List<Import> importsAndExtend = new ArrayList<Import>(node.module.implementation().imports());
			importsAndExtend.addAll(node.module.implementation().extendedMachines() );
			
            for(Import import1: importsAndExtend){
            	
            	Node<Module> ruter = new Node<Module>();

            	ImportEdge<Module> ruterEdge = new ImportEdge<Module>(node, ruter, import1);

        		ruter.module = modules.get(import1.machine());
                
        		ruter.parentEdge = ruterEdge;
                
        		//insert presentation path to root module
        		List<Machine> targetPathMachines = new ArrayList<Machine>();
                Stack<String> reversedPath = new Stack<String>();

                Node<Module> cloneCandidate = ruter;
                ImportEdge<Module> importEdge;
                
                // Walks from the new child up to the root, stacking non-empty prefixes and
                // recording every ancestor's machine. Example: R imports M1 as a, and M1 imports
                // M2 as b. For M2 the stack holds b then a, and popping yields the name a.b.M2.
                while ( (importEdge = cloneCandidate.parentEdge) != null ){
                	
                    if( importEdge.name != null && importEdge.name.length() > 0 ){
                        reversedPath.push(importEdge.name);
                    }
                    
                    targetPathMachines.add( importEdge.parent.module.machine() );
                    
                    cloneCandidate = importEdge.parent;
                    
                }
        		
        		String ra = "";
                while(reversedPath.isEmpty() == false){
                	ra += reversedPath.pop() + ".";
                }

                ra += import1.machine().name();
                ruter.name = ra;
                
                if( ruter.name.startsWith(".") ){
                	throw new IllegalStateException("start with .");
                }
                
                boolean g = node.isAcnestor(ruter);
                
                System.out.println(ruter.module);
                System.out.println("ATTENTION: " + ruter.module.machine() );
                
                //machine already imported on the path to the root - cyclic import
                if( targetPathMachines.contains( ruter.module.machine() ) ){
                	// The edge is kept in invalidImports but is neither expanded nor added to
                	// imported, which stops the recursion. For M1 importing M2 importing M1, the
                	// walk stops at the second M1.
                	node.invalidImports.add(ruterEdge);
                	
                	continue;
                }
                
                importsChains(ruter);
                
                importEdges.add(ruterEdge);
                
            }

		}

		// Assigned only after all children are processed; allChildren and seesChains need it on
		// every node they visit.
		node.imported = importEdges;

	}


	/**
	 * A tree node holds a module and its dotted name. It also keeps valid and invalid import edges
	 * to its children, the sees edges filled in by seesChains, and the import edge from its
	 * parent, which is null at a root.
	 */
	public static class Node<T> {

		String name;
		T module;

		public List<ImportEdge<T>> imported;
		List<ImportEdge<T>> invalidImports = new ArrayList<ImportEdge<T>>();
		List<Edge<T>> seen; //sees Iherited edges will be referencing Nodes
		
		ImportEdge<T> parentEdge;
		boolean processed;

		public Node(){
		}
		
		public List<Edge<T>> seen(){
			return this.seen;
		}
		
		public String getName(){
			return name;
		}
		
		public T getModule(){
			return module;
		}
		
		public List<ImportEdge<T>> imported(){
			return imported;
		}
		
		/**
		 * Returns a pre-order list of this node and every node reachable through valid import
		 * edges.
		 */
		public List<Node<T>> allChildren(){

			ArrayList<Node<T>> l = new ArrayList<Node<T>>();
			
			children(this , l);
			
			return l;
			
		}

		void children(Node<T> node, List<Node<T>> l){
			
			l.add(node);

			for(Edge<T> edge: node.imported){
				children(edge.child, l);
			}
			
		}

		//true if is the same node
		boolean isAcnestor(Node<T> tested){
			
			Edge<T> currentEdge;
			Node<T> targetParent= tested;
			
			while( (currentEdge = targetParent.parentEdge) != null ){

				if( targetParent == tested ){
					return true;
				}
			
				targetParent = currentEdge.parent;
			}
			return false;
			
		}

		@Override
		public String toString() {
			return name;
		}
		
	}
	
	/**
	 * Plain directed edge used for sees; toString gives parent->child(name).
	 */
	public static class Edge<T>{

		String name;
		Node<T> parent;
		Node<T> child;

		public Edge(Node<T> parent, Node<T> child, String name){
			this.parent = parent;
			this.child = child;
			this.name = name;
		}
		
		public String getName(){
			return name;
		}

		public Node<T> child(){
			return child;
		}
		
		@Override
		public String toString() {
			String vl = parent + "->" + child;
			if( name != null){
				vl += "("+ name +")";
			}
			return vl;
		}
		
	}

	/**
	 * Import edge named with the import's prefix text; it keeps the Import so seesChains can
	 * rebuild the target import path.
	 */
	public static class ImportEdge<T> extends Edge<T>{

		Import importedMachine;

		public ImportEdge(Node<T> parent, Node<T> child, Import import1){
			super(parent, child, import1.prefixString());
			this.importedMachine = import1;
		}

	}

	
}//end Project
