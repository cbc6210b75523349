/*
 * Keeps, for each implementation language, a list of words to leave out of natural language
 * description processing. It also keeps a list of languages that the single-argument add, remove
 * and reset calls act on. Words arrive through AddExcludedWord or through ReadExcludedWords, which
 * parses #LANGUAGES [..] / #EXCLUDE {..} blocks once the syntax regex accepts the whole text; a
 * block naming ALL sends its words to every language in implementedLanguages. WriteExcludedWords
 * renders the map back into the same block format, one language per block. The File overloads load
 * or save the whole text and print I/O failures.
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
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/*
 * This is a class that stores excluded words by implementation language for excluding them from natural language description processing
 */
public class ExcludedWordsManager {

	/**
	 * Maps a language to its words in insertion order. AddExcludedWord skips duplicates, and
	 * RemoveExcludedWord deletes a language whose list becomes empty.
	 */
	private Map<String,ArrayList<String>> excludedWords = new Hashtable<String, ArrayList<String>>();
	/**
	 * These are the languages reached by the single-argument add, remove and reset calls and by
	 * ALL in a definition. Languages only ever named explicitly are not in this list and are left
	 * alone by those calls.
	 */
	private ArrayList<String> implementedLanguages = new ArrayList<String>(Arrays.asList("Java", "Csharp", "JavaScript", "TypeScript"));
	
	public void setImplementedLanguages(ArrayList<String> implementedLanguages) {
		// Stores the caller's list itself, so later changes to that list change which languages
		// the bulk calls reach.
		this.implementedLanguages = implementedLanguages;
	}

	public ArrayList<String> getImplementedLanguages() {
		return implementedLanguages;
	}


	// return words to be excluded for specific language
	public ArrayList<String> getExcludedWords(String implLang) {
		if (excludedWords.containsKey(implLang)) {
			// Returns the stored list itself, so a caller editing it changes the manager. For an
			// unknown language a fresh empty list is returned, and edits to it are lost.
			return excludedWords.get(implLang);
		}	 else return new ArrayList<String>();
	}

	public boolean CanBeExcludedWord(String word) {
		// Requires one or more word characters, so "Foo_1" passes while "two words" and "" fail.
		// Calling matches on a null word throws NullPointerException.
		if (word.matches("(\\w)+"))
			return true;
		else
			return false;
	}

	public void AddExcludedWord(String implLang, String word) {
		// Invalid words are dropped without notice, and a word already listed is not added again.
		if (CanBeExcludedWord(word)) {
			if (excludedWords.containsKey(implLang)) {
				if (!excludedWords.get(implLang).contains(word))
					excludedWords.get(implLang).add(word);
			} else {
				excludedWords.put(implLang, new ArrayList<String>());
				excludedWords.get(implLang).add(word);
			}
		}
	}

	// adds an excluded word for all implementation languages specified by the tool
	public void AddExcludedWord(String word) {
		Iterator<String> implLangItr = implementedLanguages.iterator();
		while(implLangItr.hasNext()) {
			String tmpImpLang = implLangItr.next();
			AddExcludedWord(tmpImpLang,word);
		}
	}

	// remove excluded word for specific language
	public void RemoveExcludedWord(String implLang, String word) {
		if (excludedWords.containsKey(implLang)) {
			if (excludedWords.get(implLang).contains(word)) {
				// The index comes from indexOf, so the first matching entry is removed. A language
				// left with no words is then deleted from the map.
				excludedWords.get(implLang).remove(excludedWords.get(implLang).indexOf(word));
				if (excludedWords.get(implLang).size()==0)
					excludedWords.remove(implLang);
			}			
		}
	}

	// remove excluded word from all implementation languages
	public void RemoveExcludedWord(String word) {
		// Only languages in implementedLanguages are visited, so a word added for a language
		// outside that list stays there.
		Iterator<String> implLangItr = implementedLanguages.iterator();
		while(implLangItr.hasNext()) {
			String tmpImpLang = implLangItr.next();
			RemoveExcludedWord(tmpImpLang,word);
		}
	}

	// reset excluded words for specific language
	public void ResetExcludedWords(String language) {
		if(excludedWords.containsKey(language))
			excludedWords.remove(language);
	}

	// reset excluded words for all implemented languages
	public void ResetExcludedWords() {
		// As with removal, languages not in implementedLanguages keep their words.
		Iterator<String> implLangItr = implementedLanguages.iterator();
		while(implLangItr.hasNext()) {
			String tmpImpLang = implLangItr.next();
			ResetExcludedWords(tmpImpLang);
		}

	}
	
	// see if a word is specified to be excluded for a language
	public boolean ContainsExcludedWord(String implLang, String word) {
		if (excludedWords.containsKey(implLang)) {
			if (excludedWords.get(implLang).contains(word))
				return true;
			else return false;
		} else
			return false;
	}

	public ArrayList<String> FindExcludedWords(String implLang, String regex) {
		ArrayList<String> WordsList = new ArrayList<String>();
		if (excludedWords.containsKey(implLang)) {
			Iterator<String> i = excludedWords.get(implLang).iterator();
			String c;
			while (i.hasNext()) {
				c=i.next();
				// String.matches needs the regex to match the whole word, so "get" finds only get
				// while "get.*" also finds getName. A malformed regex throws
				// PatternSyntaxException.
				if (c.matches(regex)) WordsList.add(c);
			}
		}
		return WordsList;
	}

	// checks whether a String with excluded words definition is syntactically correct 
	public boolean checkExcludedWordsDefinition(String exwords){
		// Accepts whitespace only, or one or more blocks of #LANGUAGES = [lang, lang] followed,
		// after whitespace, by #EXCLUDE = {'word', 'word'}, where empty braces are allowed. Later
		// blocks must be separated by whitespace, and every name and word must be word characters.
		if (exwords.matches("((\\s)*|" +
				"((\\s)*#LANGUAGES(\\s)*=(\\s)*\\[(\\s)*(\\w)+(\\s)*(,(\\s)*(\\w)+(\\s)*)*(\\s)*\\](\\s)+" +
				"#EXCLUDE(\\s)*=(\\s)*\\{(\\s)*((\\s)*|('(\\w)+'(\\s)*(,(\\s)*'(\\w)+'(\\s)*)*))(\\s)*\\}(\\s)*(" +
				"(\\s)+(\\s)*#LANGUAGES(\\s)*=(\\s)*\\[(\\s)*(\\w)+(\\s)*(,(\\s)*(\\w)+(\\s)*)*(\\s)*\\](\\s)+" +
				"#EXCLUDE(\\s)*=(\\s)*\\{(\\s)*((\\s)*|('(\\w)+'(\\s)*(,(\\s)*'(\\w)+'(\\s)*)*))(\\s)*\\}(\\s)*)*))"))
			return true;
		else
			return false;
	}
	
	// checks whether a file containing excluded words definition is syntactically correct 
	public boolean checkExcludedWordsDefinition(File dicdef) {
		StringBuffer contents = new StringBuffer();
		BufferedReader reader = null;		
		try {
			reader = new BufferedReader(new FileReader(dicdef));
			String text = null;
			while ((text = reader.readLine()) != null) {
				contents.append(text).append(System.getProperty("line.separator"));
			}
			// Returns false both for an unreadable file and for bad syntax.
			return checkExcludedWordsDefinition(contents.toString());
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

	// read words to exclude from processing from a string, perform syntax checking
	public void ReadExcludedWords(String exwords) {
		// A text that fails the syntax check is ignored without notice. A valid text only adds
		// words, so earlier entries stay unless they are reset first.
		if (checkExcludedWordsDefinition(exwords)) {
			// Splitting on the #LANGUAGES marker leaves an empty leading piece before the first
			// block. Pieces without #EXCLUDE are removed so that, in principle, only blocks are
			// iterated.
			ArrayList<String> lngsSplit = new ArrayList<String>(Arrays.asList(exwords.split(
					"(\\s)*#LANGUAGES(\\s)*=(\\s)*")));
			for (int ls=0; ls < lngsSplit.size() ; ls++)
				if (!lngsSplit.get(ls).contains("#EXCLUDE"))
					lngsSplit.remove(ls);
					
			for (String s : lngsSplit) {
				String lngString = new String();
				// For "[Java, Csharp]\n#EXCLUDE = {'get', 'set'}", removing everything but word
				// characters and commas from the bracket text gives Java,Csharp, which splits into
				// two languages.
				lngString = s.substring(s.indexOf("[")+1,s.indexOf("]"));
				String lngStringPurified = new String();
			    for (int i = 0; i!=lngString.length(); i++) {
					if (lngString.substring(i,i+1).matches("[\\w,]"))
						lngStringPurified = lngStringPurified + lngString.substring(i,i+1);
			    }
			    ArrayList<String> lngsList = new ArrayList<String>(Arrays.asList(lngStringPurified.split(",")));
                
				String wrdString = new String();
				// Words are cut from the braces the same way but keep their quotes: { 'get', 'set'
				// } becomes 'get','set', and substring(1, length-1) strips the quotes, leaving get
				// and set. Empty braces give no words, and the block adds nothing.
				wrdString = s.substring(s.indexOf("{")+1, s.indexOf("}"));
				String wrdStringPurified = new String();
			    for (int i = 0; i!=wrdString.length(); i++) {
					if (wrdString.substring(i,i+1).matches("[\\w,']"))
						wrdStringPurified = wrdStringPurified + wrdString.substring(i,i+1);
			    }
			    ArrayList<String> wrdsList = new ArrayList<String>();
				if (wrdStringPurified.length()!=0) {
					ArrayList<String> tmpList1 = new ArrayList<String>(Arrays.asList(wrdStringPurified.split(",")));
					for (int i=0; i != tmpList1.size() ; i++) {
						wrdsList.add(tmpList1.get(i).substring(1,tmpList1.get(i).length()-1));
					}
				} else wrdsList = new ArrayList<String>();
				
				if (wrdsList.size()!=0) {
					Iterator<String> implLangItr = lngsList.iterator();
					while (implLangItr.hasNext()) {
						String tmpImplLang = implLangItr.next();
						// ALL is treated as a keyword rather than a language name, so no list is
						// stored under "ALL".
						if (tmpImplLang.equals("ALL")) {
							Iterator<String> wrdsItr = wrdsList.iterator();
							while (wrdsItr.hasNext()) {
								String tmpWord = wrdsItr.next();
								// Words read under ALL go only to languages already set in
								// implementedLanguages, by default every language the generators write.
								AddExcludedWord(tmpWord);
							}
						} else {
							Iterator<String> wrdsItr = wrdsList.iterator();
							while (wrdsItr.hasNext()) {
								String tmpWord = wrdsItr.next();
								AddExcludedWord(tmpImplLang,tmpWord);
							}
						}
					}
				}
			}
		}
	}
	
	// read files containing excluded words definition
	public void ReadExcludedWords(File dicdef) {
		StringBuffer contents = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(dicdef));
			String text = null;
			while ((text = reader.readLine()) != null) {
				contents.append(text).append(System.getProperty("line.separator"));
			}
			// I/O errors are printed and not thrown, so a missing file simply adds nothing.
			ReadExcludedWords(contents.toString());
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

	// return the definition of the excluded words specified by the tool
	public String WriteExcludedWords() {
		String exwords = new String();
		Iterator<String> implIterator1 = excludedWords.keySet().iterator();
		Iterator<String> implIterator2;
		String tmpImpLang; String tmpWord;
		while (implIterator1.hasNext()) {
			tmpImpLang = implIterator1.next();
			// Writes one block per stored language, for example "#LANGUAGES = [Java]\n  #EXCLUDE =
			// {'get','set'}\n". checkExcludedWordsDefinition accepts this form, so the output can
			// be read back.
			exwords+="#LANGUAGES = [" + tmpImpLang + "]\n";
			exwords+="  #EXCLUDE = {";
			implIterator2 = excludedWords.get(tmpImpLang).iterator();
			while (implIterator2.hasNext()) {
				tmpWord = implIterator2.next();
				exwords+="'" + tmpWord + "',";
			}
			if (excludedWords.get(tmpImpLang).size()!=0)
				exwords=exwords.substring(0,exwords.length()-1);
			exwords+="}\n";
		}
		return exwords;
	}

	// write excluded words definition into a file
	public void WriteExcludedWords(File dicdef) throws IOException {
		try {
			FileWriter fw = new FileWriter(dicdef);
			PrintWriter pw = new PrintWriter(fw);			
			pw.print(WriteExcludedWords());
			pw.close();
			// PrintWriter does not throw on write failures, so calling checkError after close is
			// how they are detected here. This IOException, like one from opening the file, is
			// printed by the catch below and then passed on to the caller.
			if (pw.checkError())
				throw new IOException("Cannot write " + dicdef);
		} catch (IOException e) {
			e.printStackTrace();			
			throw e;
		}
	}
	
}
