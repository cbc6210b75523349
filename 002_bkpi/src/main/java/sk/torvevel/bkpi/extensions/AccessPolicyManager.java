/*
 * Parses, validates, stores and writes back an access policy text that gives each language either
 * one policy or per-machine policies. The checks form a chain: ReadAccessPolicy calls
 * CheckMachineDuplicationError, which calls CheckLanguageDuplicationError, which calls
 * CheckAccessPolicyDefinitionSyntax. Nothing is stored unless the syntax is valid and no language
 * or machine repeats. Parsing works on the text after TrimAccessPolicy has removed its whitespace,
 * split at each #LANGUAGES marker. Each policy becomes a number whose units, tens and hundreds
 * digits mark Code, Comment and Report, and WriteAccessPolicy decodes that number back into text.
 */
package sk.torvevel.bkpi.extensions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Maps each language name to its list of per-machine access entries. An entry named "#ALL" is the
 * default for machines that are not listed.
 */
public class AccessPolicyManager {

  private Hashtable<String, ArrayList<ClassAccessPolicy>> accessPolicy;

  public AccessPolicyManager() {
    accessPolicy = new Hashtable<String, ArrayList<ClassAccessPolicy>>();
  }

  /**
   * Accepts whitespace-only text, or a #ACCESS_POLICY_DEFINITION header followed by #LANGUAGES
   * blocks. Each block either gives one policy or lists #MACHINES groups with their own policies,
   * optionally ending in #ALL_OTHERS ALLOW or FORBID. The Comment, Code and Report flags after
   * ALL_FORBIDDEN_EXCEPT_ALLOWED are optional and may come in any of the six orders.
   */
  public boolean CheckAccessPolicyDefinitionSyntax(String unsortedPolicy) {
    if (unsortedPolicy.matches("(((\\s)*#ACCESS_POLICY_DEFINITION(\\s)*((\\s)+#LANGUAGES(\\s)*=(\\s)*\\[(\\s)*(\\w)+(\\s)*(,(\\s)*(\\w)+(\\s)*)*\\]((\\s)+ALL_ALLOWED_EXCEPT_FORBIDDEN|(\\s)+ALL_FORBIDDEN_EXCEPT_ALLOWED((((\\s)+Comment(\\s)*)?((\\s)+Report(\\s)*)?((\\s)+Code(\\s*))?)|"
            + "(((\\s)+Comment(\\s)*)?((\\s)+Code(\\s)*)?((\\s)+Report(\\s*))?)|(((\\s)+Code(\\s)*)?((\\s)+Report(\\s)*)?((\\s)+Comment(\\s*))?)|(((\\s)+Code(\\s)*)?((\\s)+Comment(\\s)*)?((\\s)+Report(\\s*))?)|"
            + "(((\\s)+Report(\\s)*)?((\\s)+Comment(\\s)*)?((\\s)+Code(\\s*))?)|(((\\s)+Report(\\s)*)?((\\s)+Code(\\s)*)?((\\s)+Comment(\\s*))?))|(((\\s)+#MACHINES(\\s)*=(\\s)*\\[(\\s)*(\\w)+"
            + "(\\s)*(,(\\s)*(\\w)+(\\s)*)*\\](\\s)*:(\\s)*(ALL_ALLOWED_EXCEPT_FORBIDDEN|ALL_FORBIDDEN_EXCEPT_ALLOWED((((\\s)+Comment(\\s)*)?((\\s)+Report(\\s)*)?((\\s)+Code(\\s*))?)"
            + "|(((\\s)+Comment(\\s)*)?((\\s)+Code(\\s)*)?((\\s)+Report(\\s*))?)|(((\\s)+Code(\\s)*)?((\\s)+Report(\\s)*)?((\\s)+Comment(\\s*))?)"
            + "|(((\\s)+Code(\\s)*)?((\\s)+Comment(\\s)*)?((\\s)+Report(\\s*))?)|(((\\s)+Report(\\s)*)?((\\s)+Comment(\\s)*)?((\\s)+Code(\\s*))?)"
            + "|(((\\s)+Report(\\s)*)?((\\s)+Code(\\s)*)?(\\s)+Comment(\\s*))?)))+((\\s+)#ALL_OTHERS(\\s)+(ALLOW|FORBID)(\\s)*)?)))*(\\s)*)|(\\s)*)")) {
      return true;
    }
    return false;
  }

  /**
   * Keeps only word characters and , # [ ] = :, so every space disappears. For example
   * '#ALL_OTHERS FORBID' becomes '#ALL_OTHERSFORBID' and '#LANGUAGES = [Java, C]' becomes
   * '#LANGUAGES=[Java,C]', which are the forms the parsers below search for.
   */
  public String TrimAccessPolicy(String unsortedPolicy) {
    String buffer = new String();
    for (int i = 0; i < unsortedPolicy.length(); i++) {
      if (unsortedPolicy.substring(i, i + 1).matches("[\\w,#\\[\\]=:]")) {
        buffer += unsortedPolicy.substring(i, i + 1);
      }
    }
    return buffer;
  }

  /**
   * Returns true when the syntax is valid and no language name appears in two #LANGUAGES lists,
   * and false otherwise. Splitting at #LANGUAGES leaves the header as the first piece, which does
   * not start with '=' and is skipped; every later piece begins with '=[' and its language list.
   */
  public boolean CheckLanguageDuplicationError(String unsortedPolicy) {
    if (CheckAccessPolicyDefinitionSyntax(unsortedPolicy)) {
      ArrayList<String> accessLanguageDefinition = new ArrayList<String>();
      String[] accessPolicyLines = TrimAccessPolicy(unsortedPolicy).split("#LANGUAGES");
      for (String line : accessPolicyLines) {
        if (line.startsWith("=")) {
          for (String language : line.substring(line.indexOf("[") + 1, line.indexOf("]")).split(",")) {
            if (accessLanguageDefinition.contains(language)) {
              return false;
            } else {
              accessLanguageDefinition.add(language);
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Returns true only when the language check passes and no machine is listed twice within one
   * language block. The seen list is reset for each block, so the same machine may appear under
   * different languages.
   */
  public boolean CheckMachineDuplicationError(String unsortedPolicy) {
    if (CheckLanguageDuplicationError(unsortedPolicy)) {
      String[] accessPolicyLines = TrimAccessPolicy(unsortedPolicy).split("#LANGUAGES");
      for (String line : accessPolicyLines) {
        ArrayList<String> machines = new ArrayList<String>();
        while (line.contains("#MACHINES")) {
          String linePart = line.substring(line.indexOf("#MACHINES") + 9);
          // Removes this 9-character marker so the loop moves on to the next #MACHINES group,
          // while linePart keeps the text from this group onward so its list can be read.
          line = line.substring(0, line.indexOf("#MACHINES")) + line.substring(line.indexOf("#MACHINES") + 9, line.length());
          ArrayList<String> machineList = new ArrayList<String>(Arrays.asList(linePart.substring(linePart.indexOf("[") + 1, linePart.indexOf("]")).split(",")));
          for (String machine : machineList) {
            if (!machines.contains(machine)) {
              machines.add(machine);
            } else {
              return false;
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Reads the file and applies the string check; a missing or unreadable file gives false.
   */
  public boolean CheckMachineDuplicationError(File accessPolicyFile) {
    /**
     * -----------------Access Policy Definition Reading Section-----------------------
     */
    String line;
    StringBuffer sb = new StringBuffer();
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(accessPolicyFile));
      while ((line = in.readLine()) != null) {
        sb.append(line).append(System.getProperty("line.separator"));
      }
      return CheckMachineDuplicationError(sb.toString());
    } catch (FileNotFoundException f) {
      f.printStackTrace();
      return false;
    } catch (IOException g) {
      g.printStackTrace();
      return false;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException i) {
        i.printStackTrace();
      }
    }
  }

  /**
   * Does nothing unless every check passes. Each language named in a block gets a fresh list,
   * replacing any entries stored for it before, and every language in the block receives the same
   * entries.
   */
  public void ReadAccessPolicy(String unsortedPolicy) {
    if (CheckMachineDuplicationError(unsortedPolicy)) {
      String[] accessPolicyLines = TrimAccessPolicy(unsortedPolicy).split("#LANGUAGES");
      for (String line : accessPolicyLines) {
        if (line.startsWith("=")) {
          String[] languageAccess = line.substring(line.indexOf("[") + 1, line.indexOf("]")).split(",");
          for (String language : languageAccess) {
            accessPolicy.put(language, new ArrayList<ClassAccessPolicy>());
          }
          if (line.contains("#MACHINES")) {
            while (line.contains("#MACHINES")) {
              String linePart = line.substring(line.indexOf("#MACHINES") + 9);
              // markerIndex is where the removed marker began. After the removal, the text from
              // here up to the next marker is this machine group's list and policy; the policy is
              // read from after the list, so a machine name cannot add a flag.
              Integer markerIndex = line.indexOf("#MACHINES");
              line = line.substring(0, line.indexOf("#MACHINES")) + line.substring(line.indexOf("#MACHINES") + 9, line.length());
              ArrayList<String> machineList = new ArrayList<String>(Arrays.asList(linePart.substring(linePart.indexOf("[") + 1, linePart.indexOf("]")).split(",")));
              String machineSpecificPolicy = new String();
              if (line.contains("#MACHINES")) {
                machineSpecificPolicy = line.substring(line.indexOf("]", markerIndex) + 1, line.indexOf("#MACHINES"));
              } else {
                machineSpecificPolicy = line.substring(line.indexOf("]", markerIndex) + 1, line.length());
              }
              if (machineSpecificPolicy.contains("ALL_FORBIDDEN_EXCEPT_ALLOWED")) {
                // Encodes the flags: start at 1, add 10 for Comment and 100 for Report, then drop
                // the 1 when Code is absent unless no flag was given. Code alone or no flags give
                // 1, Comment gives 10, Comment and Report give 110, and all three give 111;
                // ALL_ALLOWED_EXCEPT_FORBIDDEN is stored as 0.
                Integer access = 1;
                if (machineSpecificPolicy.contains("Comment")) {
                  access += 10;
                }
                if (machineSpecificPolicy.contains("Report")) {
                  access += 100;
                }
                if (!machineSpecificPolicy.contains("Code") && access != 1) {
                  access--;
                }
                for (String language : languageAccess) {
                  for (String machine : machineList) {
                    accessPolicy.get(language).add(new ClassAccessPolicy(machine, access));
                  }
                }
              } else {
                for (String language : languageAccess) {
                  for (String machine : machineList) {
                    accessPolicy.get(language).add(new ClassAccessPolicy(machine, 0));
                  }
                }
              }
            }
            
            // After the machine groups, one entry without a machine name is appended per language.
            // It is built with 111 when the trimmed text holds #ALL_OTHERSFORBID, and with the
            // no-argument constructor otherwise.
            if (line.contains("#ALL_OTHERSFORBID")) {
              for (String language : languageAccess) {
                accessPolicy.get(language).add(new ClassAccessPolicy(111));
              }
            }else{
              for (String language : languageAccess) {
                accessPolicy.get(language).add(new ClassAccessPolicy());
              }
            }
            
          } else {
            // A block with no #MACHINES stores one unnamed entry per language, using the same flag
            // encoding; for instance =[Java]ALL_FORBIDDEN_EXCEPT_ALLOWEDReport gives 1 + 100 - 1 =
            // 100.
            if (line.contains("ALL_FORBIDDEN_EXCEPT_ALLOWED")) {
              Integer access = 1;
              if (line.contains("Comment")) {
                access += 10;
              }
              if (line.contains("Report")) {
                access += 100;
              }
              if (!line.contains("Code") && access != 1) {
                access--;
              }
              for (String language : languageAccess) {
                accessPolicy.get(language).add(new ClassAccessPolicy(access));
              }
            } else {
              for (String language : languageAccess) {
                accessPolicy.get(language).add(new ClassAccessPolicy());
              }
            }
          }
        }
      }
    }
  }

  /**
   * Loads the file into one string and hands it to the string overload; read errors are printed
   * and nothing is stored.
   */
  public void ReadAccessPolicy(File accessPolicyFile){
    /**
     * -----------------Access Policy Definition Reading Section-----------------------
     */
    String line;
    StringBuffer sb = new StringBuffer();
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(accessPolicyFile));
      while ((line = in.readLine()) != null) {
        sb.append(line).append(System.getProperty("line.separator"));
      }
      ReadAccessPolicy(sb.toString());
    } catch (FileNotFoundException f) {
      f.printStackTrace();
    } catch (IOException g) {
      g.printStackTrace();
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException i) {
        i.printStackTrace();
      }
    }
  }

  /**
   * Writes one #LANGUAGES line per stored language, even for languages that were read from a
   * shared list, in the Hashtable's unspecified key order. A list with more than one entry is
   * written as #MACHINES lines, and each #ALL entry decides the closing #ALL_OTHERS line: 0 gives
   * ALLOW, anything else gives FORBID, and ALLOW is used when there is none. A single-entry list
   * is written as one policy.
   */
  public String WriteAccessPolicy(){
    Iterator itr = accessPolicy.keySet().iterator();
    String buffer = new String("#ACCESS_POLICY_DEFINITION\n");
    while (itr.hasNext()) {
      String key = (String) itr.next();
      buffer += "#LANGUAGES = ["+key+"]\n";
      if (accessPolicy.get(key).size() > 1){
        Boolean allAllowed = true;
        for (ClassAccessPolicy policy : accessPolicy.get(key)){
          if (policy.getClassName().equals("#ALL")){
            if (policy.getClassAccessPolicy() == 0){
              allAllowed = true;
            }else{
              allAllowed = false;
            }
          }else{
            buffer +="  #MACHINES = ["+policy.getClassName()+"] : ";
            if (policy.getClassAccessPolicy()!= 0){
              Boolean Code = false, Comment = false, Report = false;
              buffer +="ALL_FORBIDDEN_EXCEPT_ALLOWED";
              Integer access = policy.getClassAccessPolicy();
              // Decodes by digit. For example, 110 is over 99, so Report is set and 10 remains;
              // that is over 9, so Comment is set and 0 remains, leaving Code unset, and the line
              // ends with ' Comment Report'. Flags are always written in the order Code, Comment,
              // Report.
              if (access > 99){
                Report = true;
                access = access - 100;
              }
              if (access > 9){
                Comment = true;
                access = access - 10;
              }
              if(access > 0){
                Code = true;
              }
              if (Code){
                buffer += " Code";
              }
              if (Comment){
                buffer += " Comment";
              }
              if (Report){
                buffer += " Report";
              }
              buffer += "\n";
            }else{
              buffer += "ALL_ALLOWED_EXCEPT_FORBIDDEN\n";
            }
          }
        }
        if (allAllowed){
          buffer += "  #ALL_OTHERS ALLOW\n";
        }else{
          buffer += "  #ALL_OTHERS FORBID\n";
        }
      }else{
        if (accessPolicy.get(key).get(0).getClassAccessPolicy() != 0){
          Boolean Code = false, Comment = false, Report = false;
          buffer +="  ALL_FORBIDDEN_EXCEPT_ALLOWED";
          Integer access = accessPolicy.get(key).get(0).getClassAccessPolicy();
          if (access > 99){
            Report = true;
            access = access - 100;
          }
          if (access > 9){
            Comment = true;
            access = access - 10;
          }
          if(access > 0){
            Code = true;
          }
          if (Code){
            buffer += " Code";
          }
          if (Comment){
            buffer += " Comment";
          }
          if (Report){
            buffer += " Report";
          }
          buffer += "\n";
        }else{
          buffer += "  ALL_ALLOWED_EXCEPT_FORBIDDEN\n";
        }
      }
    }
    return buffer;
  }

  /**
   * A known language returns the stored list itself, so changes by the caller alter this manager.
   * An unknown language gets a new one-element list holding a no-argument entry on each call.
   */
  public ArrayList<ClassAccessPolicy> getAccessPolicy(String language){
    if (accessPolicy.containsKey(language)){
      return accessPolicy.get(language);
    }else{
      ArrayList<ClassAccessPolicy> defaultPolicy = new ArrayList<ClassAccessPolicy>();
      defaultPolicy.add(new ClassAccessPolicy());
      return defaultPolicy;
    }
  }
}
