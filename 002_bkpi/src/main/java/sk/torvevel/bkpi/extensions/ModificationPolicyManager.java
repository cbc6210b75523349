/*
 * Parses, validates, stores and prints a text format that gives each class of a program, grouped
 * by language, one of four rules (FREE, ADDITIVE, REDUCTIVE, CONSTANT) for its methods, attributes
 * and constructors. A single regular expression decides whether the text is well formed.
 * TrimModificationPolicy then strips the text to a few kept characters, so the duplicate checks
 * and the reader can cut it at each #LANGUAGES keyword and find each value at a fixed offset after
 * its keyword. ReadModificationPolicy changes state only after the syntax check and both duplicate
 * checks succeed, filling the map that WriteModificationPolicy renders back as text and
 * getLanguageModificationPolicy hands out. The File overloads read the whole file and delegate to
 * the String versions.
 */
package sk.torvevel.bkpi.extensions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 *
 * Klasa vykonava spracovanie definicii politiky modifikovatelnosti aplikacnych objektovo-orientovanym jazykom
 */
public class ModificationPolicyManager {
    
    /**
     * Maps each language name to its rule list; ReadModificationPolicy puts the language-wide
     * entry first and then one entry per listed class, in the order the local blocks appear.
     * Hashtable rejects null keys and values and has no defined iteration order.
     */
    private Map<String, ArrayList<ClassModificationPolicy>> modificationPolicy = new Hashtable<String, ArrayList<ClassModificationPolicy>>();
    
    /**
     * Metoda vykonava kontrolu syntaxe definicie politiky modifikovatelnosti(metoda vracia logicku hodnotu podla toho ci je sada pravidiel modifikovatelnosti platna)
     * @param modificationPolicy definicia modifikovatelnosti poskytovana ako retazec
     * @return logicka hodnota, ktora indikuje spravnost definicie modifikovatelnosti
     */
    public boolean CheckModificationPolicyDefinitionSyntax(String modificationPolicy){
        // Matches whitespace followed by one, two or all three of the method, attribute and
        // constructor rules in any order (15 alternatives: 3 single, 6 pairs, 6 triples), so each
        // kind can appear at most once per block. Every rule value must be followed by at least
        // one whitespace character, which is what separates it from the closing #END_ keyword;
        // keywords and values are case-sensitive and ATRIBUTE is spelled as written.
        final String element = new String("(\\s)+(#METHOD_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|" //pravidlo pre modifikovatelnost metod
                + "#ATRIBUTE_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|" //pravidlo pre modifikovatelnost atributov
                + "#CONSTRUCTOR_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|" //pravidlo pre modifikovatelnost konstruktorov
                + "#METHOD_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#ATRIBUTE_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|" //kombinacia pravidiel pre modifikovatelnost metod a pravidiel pre modifikovatelnost atributov
                + "#ATRIBUTE_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#METHOD_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|"
                + "#METHOD_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#CONSTRUCTOR_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|" //kombinacia pravidiel pre modifikovatelnost metod a pravidiel pre modifikovatelnost konstruktorov
                + "#CONSTRUCTOR_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#METHOD_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|"
                + "#ATRIBUTE_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#CONSTRUCTOR_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|" //kombinacia pravidiel pre modifikovatelnost atributov a pravidiel pre modifikovatelnost konstruktorov
                + "#CONSTRUCTOR_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#ATRIBUTE_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|"
                + "#METHOD_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#ATRIBUTE_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#CONSTRUCTOR_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|" //kombinacia pravidiel pre modifikovatelnost metod, atributov a konstruktorov
                + "#METHOD_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#CONSTRUCTOR_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#ATRIBUTE_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|"
                + "#ATRIBUTE_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#METHOD_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#CONSTRUCTOR_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|"
                + "#ATRIBUTE_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#CONSTRUCTOR_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#METHOD_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|"
                + "#CONSTRUCTOR_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#ATRIBUTE_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#METHOD_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+|"
                + "#CONSTRUCTOR_POLICY(\\s)*=(\\s)*(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#METHOD_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+#ATRIBUTE_POLICY(\\s)*=(\\s)*" 
                + "(FREE|ADDITIVE|REDUCTIVE|CONSTANT)(\\s)+)");
        
        // A local block names one or more comma-separated word tokens inside the brackets, e.g.
        // "#LOCAL_POLICY #MACHINES = [A, B]", followed by the rule block; whitespace is required
        // before #LOCAL_POLICY and between it and #MACHINES.
        final String localPolicy = new String( "((\\s)+#LOCAL_POLICY(\\s)+#MACHINES(\\s)*=(\\s*)\\[(\\s)*(\\w)+(\\s)*(,(\\s)*(\\w)+(\\s)*)*" //definicia politiky pre vymenovane triedy aplikacie
                + "\\]" + element + "#END_LOCAL_POLICY)");
        
        // A global block has no name list and is followed directly by the same rule block as a
        // local one.
        final String globalPolicy = new String("(\\s)+#GLOBAL_POLICY" + element + "#END_GLOBAL_POLICY");
        
        // After the bracketed language list a block needs either exactly one global block with any
        // number of local blocks before and after it, or one or more local blocks with no global
        // block; a language list with nothing after it does not match.
        final String languagePolicy = new String("(\\s)+#LANGUAGES(\\s)*=(\\s)*\\[(\\s)*(\\w)+(\\s)*(,(\\s)*(\\w)+(\\s)*)*\\]("
                + localPolicy + "*" + globalPolicy + localPolicy + "*|" + localPolicy + "+)");
        
        // Any number of language blocks, including none, each optionally followed by whitespace.
        final String allPolicy = new String("(" + languagePolicy + "(\\s)*)*");
        
        // The whole input must be either only whitespace (the empty string included) or the
        // #MODIFICATION_POLICY_DEFINITION header followed by language blocks; because each
        // language block must begin with whitespace and at least one block is needed to consume
        // it, the header followed only by whitespace, such as a single trailing newline, does not
        // match.
        final String totalPolicy = new String("(((\\s)*#MODIFICATION_POLICY_DEFINITION" + allPolicy + ")|(\\s)*)");
        
        // String.matches must cover the entire input, so stray text anywhere, even after the last
        // block, makes the result false.
        if (modificationPolicy.matches(totalPolicy)){
           return true; 
        }
        else{
           return false;
        }
        
    }
 
    /**
     * Metoda vykonava odstranenie vsetkych medzier a dalsich znakov okrem pismen, cislic, podciarkovnikov a znakov , # [ ] = z definicie modifikovatelnosti
     * @param modificationPolicy definicia modifikacnej politiky
     * @return definicia modifikacnej politiky po vykonaní orezania medzier
     */
    public String TrimModificationPolicy(String modificationPolicy){
        // Keeps letters, digits, underscores and the characters , # [ ] = and drops everything
        // else, whitespace included; for example "#LANGUAGES = [Java, C]" becomes
        // "#LANGUAGES=[Java,C]". The keywords then run together, which is what lets the callers
        // find a value at a fixed offset after a keyword. An empty input yields an empty string.
        String newModificationPolicy = new String();
        
        for (int i = 0; i < modificationPolicy.length(); i++){
            // Each character is tested alone as a one-character string; \w in Java regex covers
            // only ASCII letters, digits and underscore by default, so any other letter is
            // dropped.
            if (modificationPolicy.substring(i, i + 1).matches("[\\w,#\\[\\]=]")){
               newModificationPolicy += modificationPolicy.substring(i, i + 1);
            }
        }
        
        return newModificationPolicy;
    }


    /**
     * Metoda vykonava kontrolu definicie modifikovatelnosti z hladiska chyby duplikacie definicie pre jazyk v ramci definicie politiky modifikovatelneho aplikacneho systemu
     * @param modificationPolicy definicia modifikovatelnosti poskytovana ako retazec
     * @return logicka hodnota, ktora indikuje ci je definicia modifikovatelneho systemu platna z hladiska chyby duplikacie definicie pre rovnaky jazyk 
     */
    public boolean CheckLanguageDuplicationError(String modificationPolicy){
        // Returns true only when the syntax is valid and no language name appears twice anywhere,
        // whether in the same list or in two blocks; the comparison is exact and case-sensitive.
        // Invalid syntax also gives false, so false does not by itself mean a duplicate was found.
        if (CheckModificationPolicyDefinitionSyntax(modificationPolicy)){
           ArrayList<String> language = new ArrayList<String>();
           String trimModificationPolicy = TrimModificationPolicy(modificationPolicy);
           String languageRule = new String();
           String[] languageRules;
           String[] languages;

           // Splitting at the keyword gives the header (or an empty string) first and then one
           // piece per language block beginning with "=["; the header piece does not start with
           // "=", which is why it is skipped below. Since # is not a word character, no name can
           // contain the keyword and cause an extra split.
           languageRules = trimModificationPolicy.split("#LANGUAGES");

           for (int ruleIndex = 0; ruleIndex < languageRules.length; ruleIndex++){
                languageRule = languageRules[ruleIndex];
                if (languageRule.startsWith("=")){
                    // The first bracket pair in a piece is always the language list, because the
                    // syntax puts it right after "=", e.g. "=[Java,C]#GLOBAL_POLICY..." gives
                    // "Java,C".
                    languageRule = languageRule.substring(languageRule.indexOf("[") + 1, languageRule.indexOf("]"));
                    languages = languageRule.split(",");
                    for (int languageIndex = 0; languageIndex < languages.length; languageIndex++){
                        // The seen list persists across all blocks, so "[Java]" in one block and
                        // "[C,Java]" in a later one returns false at the second Java.
                        if (language.contains(languages[languageIndex])){
                            return false;
                        }
                        else{
                            language.add(languages[languageIndex]);
                        }
                    }                   
                }
           }
           return true;
        }
        else{
            return false;
        }
    }

     /**
     * Metoda vykonava kontrolu definicie modifikovatelnosti z hladiska chyby duplikacie definicie pre vykonavací systém v ramci definicie politiky modifikovatelneho systemu
     * @param modificationPolicy definicia modifikovatelnosti poskytovana ako retazec
     * @return logicka hodnota, ktora indikuje ci je definicia modifikovatelneho systemu platna z hladiska chyby duplikacie definicie pre rovnaky vykonavací systém 
     */
    public boolean CheckMachineDuplicationError(String modificationPolicy){
        // Returns true when the syntax is valid and, within each language block, no name appears
        // in more than one #MACHINES list or twice in the same list. The seen list is reset for
        // every block, so the same name under two different language blocks is accepted.
        if (CheckModificationPolicyDefinitionSyntax(modificationPolicy)){
           ArrayList<String> machine;
           String trimModificationPolicy = TrimModificationPolicy(modificationPolicy);
           String[] languageRules;
           String languageRule = new String();
           String classRules;
           String[] classes;

           languageRules = trimModificationPolicy.split("#LANGUAGES");

           for (int ruleIndex = 0; ruleIndex < languageRules.length; ruleIndex++){
                languageRule = languageRules[ruleIndex];
                if (languageRule.startsWith("=")){
                    // Blocks with only a global rule have no names to check.
                    if (languageRule.contains("#LOCAL_POLICY")){
                        machine = new ArrayList<String>();
                        while (languageRule.contains("#LOCAL_POLICY")){
                               // The offset 13 is the length of "#LOCAL_POLICY", so classRules
                               // starts at "#MACHINES=[". The first #END_LOCAL_POLICY always
                               // closes the first #LOCAL_POLICY, and "#END_LOCAL_POLICY" does not
                               // itself contain "#LOCAL_POLICY", so contains() only sees opening
                               // keywords.
                               classRules = languageRule.substring(languageRule.indexOf("#LOCAL_POLICY") + 13, languageRule.indexOf("#END_LOCAL_POLICY"));
                               classRules = classRules.substring(classRules.indexOf("[") + 1, classRules.indexOf("]"));
                               classes = classRules.split(",");
                               for (int machineIndex = 0; machineIndex < classes.length; machineIndex++){
                                   if (machine.contains(classes[machineIndex])){
                                       return false;
                                   }
                                   else{
                                       machine.add(classes[machineIndex]);
                                   }
                               }
                               // Cutting out the processed local block (17 is the length of
                               // "#END_LOCAL_POLICY") makes the next pass find the following one
                               // and ensures the loop ends; for
                               // "=[J]#LOCAL_POLICY#MACHINES=[A,B]...#END_LOCAL_POLICY#LOCAL_POLICY#MACHINES=[B]...#END_LOCAL_POLICY"
                               // the first pass records A and B and the second returns false on B.
                               languageRule = languageRule.substring(0, languageRule.indexOf("#LOCAL_POLICY")) + 
                                              languageRule.substring(languageRule.indexOf("#END_LOCAL_POLICY") + 17, languageRule.length());
                        }
                    }
                }
            }
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Metoda vykonava kontrolu definicie modifikovatelnosti z hladiska chyby duplikacie definicie pre vykonavací systém v ramci definicie politiky modifikovatelneho systemu
     * @param fileMachine subor, ktory obsahuje definiciu modifikacnej politiky
     * @return logicka hodnota, ktora indikuje ci je definicia modifikovatelneho systemu platna z hladiska chyby duplikacie definicie pre rovnaky vykonavací systém 
     */
    public boolean CheckMachineDuplicationError(File fileMachine){
        // Reads the file line by line and passes the joined text to the String overload; a missing
        // or unreadable file is reported on standard error and gives false, the same result as a
        // duplicate.
        BufferedReader reader = null;
        StringBuffer modificationPolicy = new StringBuffer();
        String inputLine = null;
        
        try {
            reader = new BufferedReader(new FileReader(fileMachine));
 
            while((inputLine = reader.readLine()) != null)
            {
              // readLine strips line ends, so the platform separator is put back; the syntax
              // requires whitespace at places that are usually line boundaries, such as before
              // #GLOBAL_POLICY, and joined lines would fail it.
              modificationPolicy.append(inputLine).append(System.getProperty("line.separator"));
            }

            // The finally block still closes the reader before this result is returned.
            return CheckMachineDuplicationError(modificationPolicy.toString());
        }
        catch (FileNotFoundException error) {
            error.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
          try {
            if (reader != null)
              reader.close();
          } catch (IOException e) {
              e.printStackTrace();
          }
        }
    }

    /**
     * Metoda vykonava spracovanie definicie modifikacnej politiky a jej zaradenie do datovej struktury modificationPolicy. V pripade, ze definicia nie je platna je 
     * vysledkom volania tejto metody modificationPolicy uchovavajuca modifikacnu politiku, ktora sa definiciou nespracovala
     * @param modificationPolicy definicia modifikovatelnosti poskytovana ako retazec
     */
    public void ReadModificationPolicy(String modificationPolicy){
        // Each of the two duplicate checks runs the syntax test again, so the regular expression
        // is evaluated three times; if any check fails the method returns without touching the
        // map, keeping what earlier calls stored.
        if (CheckModificationPolicyDefinitionSyntax(modificationPolicy) && 
            CheckLanguageDuplicationError(modificationPolicy) &&
            CheckMachineDuplicationError(modificationPolicy)){
          String trimModificationPolicy = TrimModificationPolicy(modificationPolicy);
          String[] languageRules;
          String languageRule = new String();
          String classRules;
          String globalRules;
          String[] classes;
          String rule;
          String[] languages;
           
          ClassElementModificationPolicy methodPolicy;
          ClassElementModificationPolicy atributePolicy;
          ClassElementModificationPolicy constructorPolicy;
           
          // Same cut at #LANGUAGES as in the duplicate checks, so each piece after the header is
          // one language block with its bracketed list first.
          languageRules = trimModificationPolicy.split("#LANGUAGES");
           
          for (int ruleIndex = 0; ruleIndex < languageRules.length; ruleIndex++){
              languageRule = languageRules[ruleIndex];
              if (languageRule.startsWith("=")){
                  rule = languageRule.substring(languageRule.indexOf("[") + 1, languageRule.indexOf("]"));
                  languages = rule.split(",");
                  for (int languageIndex = 0; languageIndex < languages.length; languageIndex++){
                      // Each language named in the block gets a fresh list, replacing any list an
                      // earlier call stored under that name; languages not named in this text keep
                      // their old lists.
                      this.modificationPolicy.put(languages[languageIndex], new ArrayList<ClassModificationPolicy>());
                  }
                  
                  // Rule kinds missing from the global block, or all three when the block has no
                  // global block at all, default to free.
                  methodPolicy = ClassElementModificationPolicy.free;
                  atributePolicy = ClassElementModificationPolicy.free;
                  constructorPolicy = ClassElementModificationPolicy.free;
                  
                  if (languageRule.contains("#GLOBAL_POLICY")){
                     // 14 is the length of "#GLOBAL_POLICY"; the substring ends at the first
                     // #END_GLOBAL_POLICY, so the rule lookups below cannot reach into a local
                     // block.
                     globalRules = languageRule.substring(languageRule.indexOf("#GLOBAL_POLICY") + 14, languageRule.indexOf("#END_GLOBAL_POLICY"));
                     if (globalRules.contains("#METHOD_POLICY")){
                        // The offset 15 skips "#METHOD_POLICY" and the "=" after it, leaving the
                        // value first; the syntax limits it to FREE, ADDITIVE, REDUCTIVE or
                        // CONSTANT, whose first letters differ, so exactly one of the four tests
                        // matches. For "#METHOD_POLICY=REDUCTIVE" the letter is R and the result
                        // is reductive.
                        rule = globalRules.substring(globalRules.indexOf("#METHOD_POLICY") + 15);
                        if (rule.substring(0, 1).equals("F")) { methodPolicy = ClassElementModificationPolicy.free; }
                        if (rule.substring(0, 1).equals("A")) { methodPolicy = ClassElementModificationPolicy.additive; }
                        if (rule.substring(0, 1).equals("R")) { methodPolicy = ClassElementModificationPolicy.reductive; }
                        if (rule.substring(0, 1).equals("C")) { methodPolicy = ClassElementModificationPolicy.constant; }
                     }
                     if (globalRules.contains("#ATRIBUTE_POLICY")){
                        // Here 17 skips "#ATRIBUTE_POLICY=" the same way.
                        rule = globalRules.substring(globalRules.indexOf("#ATRIBUTE_POLICY") + 17);
                        if (rule.substring(0, 1).equals("F")) { atributePolicy = ClassElementModificationPolicy.free; }
                        if (rule.substring(0, 1).equals("A")) { atributePolicy = ClassElementModificationPolicy.additive; }
                        if (rule.substring(0, 1).equals("R")) { atributePolicy = ClassElementModificationPolicy.reductive; }
                        if (rule.substring(0, 1).equals("C")) { atributePolicy = ClassElementModificationPolicy.constant; }
                     }
                     if (globalRules.contains("#CONSTRUCTOR_POLICY")){
                        // Here 20 skips "#CONSTRUCTOR_POLICY=".
                        rule = globalRules.substring(globalRules.indexOf("#CONSTRUCTOR_POLICY") + 20);
                        if (rule.substring(0, 1).equals("F")) { constructorPolicy = ClassElementModificationPolicy.free; }
                        if (rule.substring(0, 1).equals("A")) { constructorPolicy = ClassElementModificationPolicy.additive; }
                        if (rule.substring(0, 1).equals("R")) { constructorPolicy = ClassElementModificationPolicy.reductive; }
                        if (rule.substring(0, 1).equals("C")) { constructorPolicy = ClassElementModificationPolicy.constant; }
                     }
                  }
                  
                  for (int languageIndex = 0; languageIndex < languages.length; languageIndex++){
                      // The three-argument entry is added for every language even when the block
                      // has no #GLOBAL_POLICY, so each list starts with one entry holding the
                      // language-wide rules; each language gets its own object.
                      this.modificationPolicy.get(languages[languageIndex]).add(new ClassModificationPolicy(methodPolicy, atributePolicy, constructorPolicy));
                  }                   
                  
                  // Works like the loop in CheckMachineDuplicationError: take the first local
                  // block, record it, then cut it out so the next pass reaches the next one.
                  while (languageRule.contains("#LOCAL_POLICY")){
                        classRules = languageRule.substring(languageRule.indexOf("#LOCAL_POLICY") + 13, languageRule.indexOf("#END_LOCAL_POLICY"));
                        // Every name in the #MACHINES list shares the block's rules; "[A,B]"
                        // yields the names A and B.
                        classes = classRules.substring(classRules.indexOf("[") + 1, classRules.indexOf("]")).split(",");
                        
                        // Local rules are reset to free rather than taken from the global block,
                        // so a kind the local block leaves out is free for those classes whatever
                        // the global rule says.
                        methodPolicy = ClassElementModificationPolicy.free;
                        atributePolicy = ClassElementModificationPolicy.free;
                        constructorPolicy = ClassElementModificationPolicy.free;
                        
                        if (classRules.contains("#METHOD_POLICY")){
                           rule = classRules.substring(classRules.indexOf("#METHOD_POLICY") + 15);
                           if (rule.substring(0, 1).equals("F")) { methodPolicy = ClassElementModificationPolicy.free; }
                           if (rule.substring(0, 1).equals("A")) { methodPolicy = ClassElementModificationPolicy.additive; }
                           if (rule.substring(0, 1).equals("R")) { methodPolicy = ClassElementModificationPolicy.reductive; }
                           if (rule.substring(0, 1).equals("C")) { methodPolicy = ClassElementModificationPolicy.constant; }
                        }
                        if (classRules.contains("#ATRIBUTE_POLICY")){
                           rule = classRules.substring(classRules.indexOf("#ATRIBUTE_POLICY") + 17);
                           if (rule.substring(0, 1).equals("F")) { atributePolicy = ClassElementModificationPolicy.free; }
                           if (rule.substring(0, 1).equals("A")) { atributePolicy = ClassElementModificationPolicy.additive; }
                           if (rule.substring(0, 1).equals("R")) { atributePolicy = ClassElementModificationPolicy.reductive; }
                           if (rule.substring(0, 1).equals("C")) { atributePolicy = ClassElementModificationPolicy.constant; }
                        }
                        if (classRules.contains("#CONSTRUCTOR_POLICY")){
                           rule = classRules.substring(classRules.indexOf("#CONSTRUCTOR_POLICY") + 20);
                           if (rule.substring(0, 1).equals("F")) { constructorPolicy = ClassElementModificationPolicy.free; }
                           if (rule.substring(0, 1).equals("A")) { constructorPolicy = ClassElementModificationPolicy.additive; }
                           if (rule.substring(0, 1).equals("R")) { constructorPolicy = ClassElementModificationPolicy.reductive; }
                           if (rule.substring(0, 1).equals("C")) { constructorPolicy = ClassElementModificationPolicy.constant; }
                        }
                        
                        for (int languageIndex = 0; languageIndex < languages.length; languageIndex++){
                            for (int classIndex = 0; classIndex < classes.length; classIndex++){
                                // One entry per language and per name, so a block for [Java,C]
                                // naming A and B adds four entries, each language's list getting
                                // its own A and B.
                                this.modificationPolicy.get(languages[languageIndex]).add(new ClassModificationPolicy(classes[classIndex], methodPolicy, atributePolicy, constructorPolicy));
                            }
                        }                 

                        languageRule = languageRule.substring(0, languageRule.indexOf("#LOCAL_POLICY")) + 
                                       languageRule.substring(languageRule.indexOf("#END_LOCAL_POLICY") + 17, languageRule.length());
                  } 
              }
           }
        }
     }


    /**
     * Metoda vykonava spracovanie definicie modifikacnej politiky a jej zaradenie do datovej struktury modificationPolicy. V pripade, ze definicia nie je platna je 
     * vysledkom volania tejto metody modificationPolicy uchovavajuca modifikacnu politiku, ktora sa definiciou nespracovala
     * @param fileMachine subor, ktory obsahuje definiciu modifikacnej politiky
     */
    public void ReadModificationPolicy(File fileMachine){
        // Same reading as the File overload of CheckMachineDuplicationError; on a read error the
        // text is never parsed, so the map keeps its previous content.
        BufferedReader reader = null;
        StringBuffer modificationPolicy = new StringBuffer();
        String inputLine = null;
        
        try {
            reader = new BufferedReader(new FileReader(fileMachine));
 
            while((inputLine = reader.readLine()) != null)
            {
              modificationPolicy.append(inputLine).append(System.getProperty("line.separator"));
            }

            ReadModificationPolicy(modificationPolicy.toString());
        }
        catch (FileNotFoundException error) {
            error.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
          try {
            if (reader != null)
              reader.close();
          } catch (IOException e) {
              e.printStackTrace();
          }
        }
     }

    /**
     * Metoda vracia definiciu modifikacnej politiky aplikacneho systému
     * @return definicia modifikacnej politiky aplikacneho systemu
     */
    public String WriteModificationPolicy(){
        // Renders the map as text in the input format with one #LANGUAGES block per language, so
        // languages read from a shared list come out in separate blocks, in the Hashtable's
        // iteration order, which is not defined.
        String modificationPolicy = new String();
        
        modificationPolicy = "#MODIFICATION_POLICY_DEFINITION\n";
        
        for (String language : this.modificationPolicy.keySet()) {
            modificationPolicy += "   #LANGUAGES = [" + language + "]\n";
            for (ClassModificationPolicy classModificationPolicy : this.modificationPolicy.get(language)){
                // An entry counts as global only when its class name is exactly "#GLOBAL"; any
                // other name is written as its own local block.
                if (classModificationPolicy.getClassName().equals("#GLOBAL")){
                    modificationPolicy += "      #GLOBAL_POLICY\n";
                    modificationPolicy += "         #METHOD_POLICY = ";
                    // Each rule kind is always written out, so defaults that were left implicit on
                    // input appear as explicit FREE lines.
                    if (classModificationPolicy.getMethodPolicy() == ClassElementModificationPolicy.free){ modificationPolicy += "FREE"; }
                    if (classModificationPolicy.getMethodPolicy() == ClassElementModificationPolicy.additive){ modificationPolicy += "ADDITIVE"; }
                    if (classModificationPolicy.getMethodPolicy() == ClassElementModificationPolicy.reductive){ modificationPolicy += "REDUCTIVE"; }
                    if (classModificationPolicy.getMethodPolicy() == ClassElementModificationPolicy.constant){ modificationPolicy += "CONSTANT"; }
                    modificationPolicy += "\n";
                    modificationPolicy += "         #ATRIBUTE_POLICY = ";
                    if (classModificationPolicy.getAtributePolicy() == ClassElementModificationPolicy.free){ modificationPolicy += "FREE"; }
                    if (classModificationPolicy.getAtributePolicy() == ClassElementModificationPolicy.additive){ modificationPolicy += "ADDITIVE"; }
                    if (classModificationPolicy.getAtributePolicy() == ClassElementModificationPolicy.reductive){ modificationPolicy += "REDUCTIVE"; }
                    if (classModificationPolicy.getAtributePolicy() == ClassElementModificationPolicy.constant){ modificationPolicy += "CONSTANT"; }
                    modificationPolicy += "\n";
                    modificationPolicy += "         #CONSTRUCTOR_POLICY = ";
                    if (classModificationPolicy.getConstructorPolicy() == ClassElementModificationPolicy.free){ modificationPolicy += "FREE"; }
                    if (classModificationPolicy.getConstructorPolicy() == ClassElementModificationPolicy.additive){ modificationPolicy += "ADDITIVE"; }
                    if (classModificationPolicy.getConstructorPolicy() == ClassElementModificationPolicy.reductive){ modificationPolicy += "REDUCTIVE"; }
                    if (classModificationPolicy.getConstructorPolicy() == ClassElementModificationPolicy.constant){ modificationPolicy += "CONSTANT"; }
                    modificationPolicy += "\n";
                    modificationPolicy += "      #END_GLOBAL_POLICY\n";
                }
                else{
                    // Every named entry becomes a separate local block with a one-name list, so
                    // "[A,B]" on input comes back as two blocks; the spaces before #MACHINES and
                    // the newlines supply the whitespace the syntax requires.
                    modificationPolicy += "      #LOCAL_POLICY  #MACHINES = [" + classModificationPolicy.getClassName() + "]\n";
                    modificationPolicy += "         #METHOD_POLICY = ";
                    if (classModificationPolicy.getMethodPolicy() == ClassElementModificationPolicy.free){ modificationPolicy += "FREE"; }
                    if (classModificationPolicy.getMethodPolicy() == ClassElementModificationPolicy.additive){ modificationPolicy += "ADDITIVE"; }
                    if (classModificationPolicy.getMethodPolicy() == ClassElementModificationPolicy.reductive){ modificationPolicy += "REDUCTIVE"; }
                    if (classModificationPolicy.getMethodPolicy() == ClassElementModificationPolicy.constant){ modificationPolicy += "CONSTANT"; }
                    modificationPolicy += "\n";
                    modificationPolicy += "         #ATRIBUTE_POLICY = ";
                    if (classModificationPolicy.getAtributePolicy() == ClassElementModificationPolicy.free){ modificationPolicy += "FREE"; }
                    if (classModificationPolicy.getAtributePolicy() == ClassElementModificationPolicy.additive){ modificationPolicy += "ADDITIVE"; }
                    if (classModificationPolicy.getAtributePolicy() == ClassElementModificationPolicy.reductive){ modificationPolicy += "REDUCTIVE"; }
                    if (classModificationPolicy.getAtributePolicy() == ClassElementModificationPolicy.constant){ modificationPolicy += "CONSTANT"; }
                    modificationPolicy += "\n";
                    modificationPolicy += "         #CONSTRUCTOR_POLICY = ";
                    if (classModificationPolicy.getConstructorPolicy() == ClassElementModificationPolicy.free){ modificationPolicy += "FREE"; }
                    if (classModificationPolicy.getConstructorPolicy() == ClassElementModificationPolicy.additive){ modificationPolicy += "ADDITIVE"; }
                    if (classModificationPolicy.getConstructorPolicy() == ClassElementModificationPolicy.reductive){ modificationPolicy += "REDUCTIVE"; }
                    if (classModificationPolicy.getConstructorPolicy() == ClassElementModificationPolicy.constant){ modificationPolicy += "CONSTANT"; }
                    modificationPolicy += "\n";
                    modificationPolicy += "      #END_LOCAL_POLICY\n";
                }
            }
        }
                                
        // With an empty map the result is only the header line and its newline.
        return modificationPolicy;
    }
   
    /**
     * Metoda vracia zoznam modifikacnych pravidiel pre jazyk language
     * @param language identifikator jazyka
     * @return zoznam modifikacnych pravidiel pre jazyk language
     */ 
    public ArrayList<ClassModificationPolicy> getLanguageModificationPolicy(String language){
        // Returns the list stored in the map itself, not a copy, so changes the caller makes to it
        // change this manager's policy. For an unknown language a new empty list is returned and
        // not stored; Hashtable.containsKey throws NullPointerException for a null name.
        if (this.modificationPolicy.containsKey(language)){
           return this.modificationPolicy.get(language);
        }
        else{
           return new ArrayList<ClassModificationPolicy>();
        }
    }
}
