/*
 * Keeps, for each machine code, one implementation string per implementation language, in a
 * Hashtable of Hashtables that every method reads and changes in place. Pairs come in through
 * InsertMachineImplementationPair, either directly or through ReadMIPairDefinition.
 * ReadMIPairDefinition parses a text of #LANGUAGES blocks followed by #MIPAIR lines, and it stores
 * nothing unless the whole text passes both the syntax regex and the duplication check.
 * WriteMIPairDefinition renders the stored pairs back into that format, one block per language, so
 * its output can be read again. The File overloads only load or save the whole text, and they
 * report I/O failures by printing the stack trace.
 */
package sk.torvevel.bkpi.extensions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/*
 * This is a class that stores machine-implementation pairs 
 */
public class CompiledImplementationManager {

	// machine code -> (implementation language -> implementation)
	private Map<String,Hashtable<String,String>> MachineImplementationPairs = new Hashtable<String,Hashtable<String,String>>();
	
	// reset Machine-Implementation Pairs
	public void resetMachineImplementationPairs() {
		MachineImplementationPairs = new Hashtable<String,Hashtable<String,String>>();
	}

	// checks if any Machine-Implementation Pairs are specified
	public boolean MachineImplementationPairsEmpty() {
		// This relies on empty inner tables being removed, so having no outer keys is taken to
		// mean having no pairs.
		if (MachineImplementationPairs.keySet().size()>0)
			return false;
		else
			return true;
	}
	
	// resets all Machine-Implementation Pairs for the specified language
	public void ResetMIPairs(String Language) {
		// The keys are copied into an ArrayList first because RemoveMachineImplementationPair can
		// remove outer keys. Changing the Hashtable while iterating its live key set would throw
		// ConcurrentModificationException.
		Iterator<String> i = new ArrayList<String>(MachineImplementationPairs.keySet()).iterator();
		String c;
		while(i.hasNext()) {
			c=i.next();
			RemoveMachineImplementationPair(c,Language);
		}
	}

	// ensures we're entering a valid machine/implementation name
	public boolean CanBeIdentifier(String identifier) {
		if (identifier!=null) {
			// The + needs at least one word character, so an empty string fails as well as
			// anything with spaces or punctuation: "Add" passes, while "Add-1" fails.
			if (identifier.matches("(\\w)+")) {
				return true;
			} else return false;
		} else
			return false;
	}
	
	/**
	 * The implementation is stored only if this machine has none yet for the language; otherwise
	 * the existing entry is kept and the new value is silently dropped, so the first definition
	 * wins.
	 */
	public void InsertMachineImplementationPair(String language, String MachineCode, String implementation) {
		if (MachineImplementationPairs.containsKey(MachineCode)) {
			if (!MachineImplementationPairs.get(MachineCode).containsKey(language))
				MachineImplementationPairs.get(MachineCode).put(language, implementation);
		} else {
			MachineImplementationPairs.put(MachineCode, new Hashtable<String,String>());
			MachineImplementationPairs.get(MachineCode).put(language, implementation);
		}
	}

	/**
	 * Returns null both when the machine code is unknown and when the machine has no entry for the
	 * language.
	 */
	public String GetCompiledImplementation(String language, String MachineCode) {
		if (MachineImplementationPairs.containsKey(MachineCode)) {
			if (MachineImplementationPairs.get(MachineCode).containsKey(language))
				return MachineImplementationPairs.get(MachineCode).get(language);
			else return null;
		} else 
			return null;
	}

	public boolean ContainsCompiledImplementation(String language, String MachineCode) {
		if (MachineImplementationPairs.containsKey(MachineCode)) {
			if (MachineImplementationPairs.get(MachineCode).containsKey(language))
				return true;
			else return false;
		} else 
			return false;
	}


	/**
	 * The arguments are machine code first, then language, the reverse of
	 * InsertMachineImplementationPair. Removing a machine's last language also removes the machine
	 * key.
	 */
	public void RemoveMachineImplementationPair(String MachineCode, String language) {
		if (MachineImplementationPairs.containsKey(MachineCode))
			if (MachineImplementationPairs.get(MachineCode).containsKey(language)) {
				MachineImplementationPairs.get(MachineCode).remove(language);
				if (MachineImplementationPairs.get(MachineCode).keySet().size()==0)
					MachineImplementationPairs.remove(MachineCode);
			}
	}

	// return all machine-implementation pairs specified for the language
	public Hashtable<String,String> AllMachineImplementationPairs(String language) {
		// Builds a new table of machine code to implementation for one language by walking every
		// machine's inner table. An unknown language yields an empty table, and editing the result
		// does not change the stored pairs.
		Iterator<String> i1 = MachineImplementationPairs.keySet().iterator();
		Iterator<String> i2;
		String c1; String c2;
		Hashtable<String,String> MITable = new Hashtable<String,String>();
		while (i1.hasNext()) {
			c1=i1.next();
			i2=MachineImplementationPairs.get(c1).keySet().iterator();
			while (i2.hasNext()) {
				c2=i2.next();
				if (c2.equals(language)) {
					MITable.put(c1, MachineImplementationPairs.get(c1).get(c2));
				}
			}
		}
		return MITable;
	}

	// returns a list of all implementation languages having at least one Machine-Implementation Pair specified
	public ArrayList<String> DefinitionLanguages() {
		// Collects each language once, in the order first met while walking the Hashtable keys,
		// and Hashtable does not define that order.
		Iterator<String> implIterator1 = MachineImplementationPairs.keySet().iterator();
		Iterator<String> implIterator2;
		ArrayList<String> lngArray = new ArrayList<String>();
		String machine; String lng;
		while (implIterator1.hasNext()) {
			machine=implIterator1.next();
			implIterator2=MachineImplementationPairs.get(machine).keySet().iterator();
			while (implIterator2.hasNext()) {
				lng=implIterator2.next();
				if (!lngArray.contains(lng))
					lngArray.add(lng);
			}
		}
		return lngArray;
	}

	// checks whether the Machine-Implementation Pairs definition file has a valid syntax
	public boolean CheckMIDefinitionSyntax(String mipairdef){
		// Accepts either whitespace only, or one or more blocks in which a #LANGUAGES = [lang,
		// lang] list is followed by one or more whitespace-separated #MIPAIR = 'machine' :
		// 'implementation' lines. Every name must be word characters, for example #LANGUAGES =
		// [Java] then #MIPAIR = 'Add' : 'add1'.
		if((mipairdef.matches("(((\\s)*#LANGUAGES(\\s)*=(\\s)*\\[(\\s)*(\\w)+(\\s)*(,(\\s)*(\\w)+(\\s)*)*\\]((\\s)+#MIPAIR(\\s)*=(\\s)*'(\\w)+'(\\s)*:(\\s)*'(\\w)+'(\\s)*)+)+|(\\s)*)")))
			return true;
		else
			return false;
	}

	// checks to see if there are no double-mentions of a Machine at the Implementation language
	// returns true if there are none
	public boolean CheckMIPairDuplicationError(String mipairdef){
		if(CheckMIDefinitionSyntax(mipairdef)) {
			// Keeps only word characters and , # [ ] = : ' so that the text can be cut at fixed
			// offsets below; "#MIPAIR = 'Add' : 'add1'" becomes "#MIPAIR='Add':'add1'".
			String purified = new String();
			for (int i=0; i!=mipairdef.length(); i++) {
				if (mipairdef.substring(i,i+1).matches("[\\w,#\\[\\]=:']")) {
					purified = purified + mipairdef.substring(i,i+1);
				}
			}
			// This scratch map, keyed by language and then machine code, is used only to spot
			// repeats. The stored pairs are not consulted, so a clash with an already loaded pair
			// is not reported here.
			Map<String,Hashtable<String,String>> tempMachineImplementationPairs = new Hashtable<String,Hashtable<String,String>>();
			// The piece before the first #LANGUAGES does not start with =, so the startsWith test
			// passes only real blocks.
			String[] mispl1 = purified.split("#LANGUAGES");
			for (String s1 : mispl1) {
				if (s1.startsWith("=")) {
					String[] lngspl1 = s1.substring(s1.indexOf("[")+1, s1.indexOf("]")).split(",");
					for (String s2 : lngspl1)
						if (!tempMachineImplementationPairs.containsKey(s2)) {
							tempMachineImplementationPairs.put(s2, new Hashtable<String,String>());
						}
					String[] mimasl1 = s1.substring(s1.indexOf("]")+1).split("#MIPAIR");
					for (String s3 : mimasl1)
						if (s3.startsWith("=")) {
							// For s3 = "='Add':'add1'", index 2 skips =' and indexOf(":")-1 stops
							// before the closing quote, giving Add. The implementation starts two
							// past the colon and drops the final quote, giving add1.
							String tempMachine = s3.substring(2, s3.indexOf(":")-1);
							String tempImp = s3.substring(s3.indexOf(":")+2, s3.length()-1);
							for (String s4 : lngspl1) {
								// A machine named twice for the same language fails the whole
								// definition, whether both mentions are in one block or in
								// separate blocks that list that language.
								if (tempMachineImplementationPairs.get(s4).containsKey(tempMachine))
									return false;
								else
									tempMachineImplementationPairs.get(s4).put(tempMachine, tempImp);
							}
						}
				}
			}
			return true;
		} else return false;
	}

	// read machine-implementation pairs definition from a String and add them (if no syntactical or semantical errors)
	public void ReadMIPairDefinition(String mipairdef) {
		// This check also runs the syntax check, so a malformed or self-conflicting text adds
		// nothing. Nothing is reset, and pairs already stored keep priority over the text's values
		// through InsertMachineImplementationPair.
		if(CheckMIPairDuplicationError(mipairdef)) {
			String purified = new String();
			for (int i=0; i!=mipairdef.length(); i++) {
				if (mipairdef.substring(i,i+1).matches("[\\w,#\\[\\]=:']")) {
					purified = purified + mipairdef.substring(i,i+1);
				}
			}
			String[] mispl1 = purified.split("#LANGUAGES");
			for (String s1 : mispl1) {
				if (s1.startsWith("=")) {
					String[] lngspl1 = s1.substring(s1.indexOf("[")+1, s1.indexOf("]")).split(",");
					// The parsing mirrors CheckMIPairDuplicationError, and each pair is inserted
					// once for every language in the block's list.
					String[] mimasl1 = s1.substring(s1.indexOf("]")+1).split("#MIPAIR");
					for (String s3 : mimasl1)
						if (s3.startsWith("=")) {
							String tempMachine = s3.substring(2, s3.indexOf(":")-1);
							String tempImp = s3.substring(s3.indexOf(":")+2, s3.length()-1);
							for (String s4 : lngspl1) {
								InsertMachineImplementationPair(s4,tempMachine,tempImp);
							}
						}
				}
			}
		}
	}

	// read a Machine-Implementation Pairs definition from a file
	public void ReadMIPairDefinition(File mipairdeffile) {
		StringBuffer contents = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(mipairdeffile));
			String text = null;
			while ((text = reader.readLine()) != null) {
				// Lines are joined with the platform line separator, which the syntax regex
				// accepts as whitespace between entries.
				contents.append(text).append(System.getProperty("line.separator"));
			}
			// Nothing is thrown: I/O errors are only printed, and a text that fails the checks is
			// ignored without notice.
			ReadMIPairDefinition(contents.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// checks to see if there are no double-mentions of a Machine at the Implementation language - for files
	public boolean CheckMIPairDuplicationError(File mipairdeffile) {
		StringBuffer contents = new StringBuffer();
		BufferedReader reader = null;		
		try {
			reader = new BufferedReader(new FileReader(mipairdeffile));
			String text = null;
			while ((text = reader.readLine()) != null) {
				contents.append(text).append(System.getProperty("line.separator"));
			}
			// Returns false for a missing or unreadable file as well as for bad syntax or a
			// duplicate, so callers cannot tell these cases apart.
			return CheckMIPairDuplicationError(contents.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	// return the definition of the machine-implementation pairs specified by the tool
	public String WriteMIPairDefinition() {
		String mipex = new String();
		ArrayList<String> lngs = DefinitionLanguages();
		for (String s1 : lngs) {
			// Each language gets its own single-language block, so a pair read under [Java,
			// Csharp] is written back as two blocks with the same #MIPAIR line.
			mipex+="#LANGUAGES = [" + s1 + "]\n";
			Iterator<String> i = MachineImplementationPairs.keySet().iterator();
			String c;
			while (i.hasNext()) {
				c=i.next();
				if (MachineImplementationPairs.get(c).containsKey(s1))
					mipex+="   #MIPAIR = '" + c + "' : '" + MachineImplementationPairs.get(c).get(s1) + "'\n";
			}
		}
		// With no pairs the result is the empty string, which the syntax check accepts as
		// whitespace only.
		return mipex;
	}

	// write machine-implementation pairs definition into a file
	public void WriteMIPairDefinition(File mipairdeffile) {
		try {
			// Opening the file truncates it. An IOException from opening is printed and not passed
			// on to the caller.
			FileWriter fw = new FileWriter(mipairdeffile);
			PrintWriter pw = new PrintWriter(fw);			
			pw.print(WriteMIPairDefinition());
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();			
		}
	}

}
