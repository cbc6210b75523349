/*
 * Keeps four project settings as strings, compiled implementations, excluded words, a modification
 * policy and an access policy, and converts them to and from a file of key = "value" lines.
 * ReadConfigurationFile validates the whole text before parsing anything, so a bad file leaves
 * every field unchanged, while a good one overwrites only the keys it contains.
 * WriteConfigurationFile always emits all four keys, so its output passes the read check as long
 * as no value holds a double quote or a newline. Getters and setters expose the fields in between,
 * and each field starts as an empty string.
 */
package sk.torvevel.bkpi.configReaders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ProjectConfigurationFileReader {

  private String CompiledImplementations;
  private String ExcludedWords;
  private String ModificationPolicy;
  private String AccessPolicy;

  public ProjectConfigurationFileReader(){
    CompiledImplementations = new String();
    ExcludedWords = new String();
    ModificationPolicy = new String();
    AccessPolicy = new String();
  }

  /**
   * Reads the file line by line, checks the text and then parses it. It returns true on success,
   * including for an empty or whitespace-only file, and false when the check fails.
   */
  public boolean ReadConfigurationFile(File configurationFile){
  	/**
     * -----------------Conig File Reading Section-----------------------
     */
    String line;
    StringBuffer sb = new StringBuffer();
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(configurationFile));
      while ((line = in.readLine()) != null) {
        sb.append(line).append(System.getProperty("line.separator"));
      }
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
    String fileText = new String(sb.toString());

    /**
     * ----------------------Config File Content Checking Section------------------
     */
    if (!fileText.matches("(((\\s)*(CompiledImplementations|ExcludedWords|ModificationPolicy|AccessPolicy)[ \\t]*=[ \\t]*\"[^\"\\n]*\"(\\s)*\\n)*)|(\\s)*")) {
      // Reached when a non-blank line names another key, lacks a quoted value or has text after
      // the closing quote.
      return false;
    }

    /**
     * ----------------------Config File Parsing Section------------------
     */
    String[] configurationLines = fileText.split("\\n");
    for (String text : configurationLines) {

      /**
       * ----------------------Removing Multiwhitespace chars outside quotation marks------------------
       */
      Boolean quoteMarks = false;
      String lastLine = new String();
      // Rebuilds the line without whitespace outside quotes while keeping both quote marks, so '
      // AccessPolicy = "a b"' becomes 'AccessPolicy="a b"'. A line holding only whitespace becomes
      // empty and matches no key below.
      for (int i = 0; i < text.length(); i++) {
        if (text.substring(i, i + 1).equals("\"")) {
          quoteMarks = !quoteMarks;
        }
        if (quoteMarks) {
          lastLine += text.substring(i, i + 1);
        }
        if (!quoteMarks && !text.substring(i, i + 1).matches("\\s")) {
          lastLine += text.substring(i, i + 1);
        }
      }

      // No key is a prefix of another, so each line sets at most one field. The value is cut from
      // after the first quote to before the final quote, and later lines override earlier ones for
      // the same key.
      if (lastLine.startsWith("CompiledImplementations")) {
        CompiledImplementations = lastLine.substring(lastLine.indexOf("\"") + 1, lastLine.length() - 1);
      }
      if (lastLine.startsWith("ExcludedWords")) {
        ExcludedWords = lastLine.substring(lastLine.indexOf("\"") + 1, lastLine.length() - 1);
      }
      if (lastLine.startsWith("ModificationPolicy")) {
        ModificationPolicy = lastLine.substring(lastLine.indexOf("\"") + 1, lastLine.length() - 1);
      }
      if (lastLine.startsWith("AccessPolicy")) {
        AccessPolicy = lastLine.substring(lastLine.indexOf("\"") + 1, lastLine.length() - 1);
      }
    }
    return true;
  }

  /**
   * Truncates the file and writes the four keys in a fixed order; failures are printed rather than
   * thrown.
   */
  public void WriteConfigurationFile(File configurationFile) {
    try {
      FileWriter out = new FileWriter(configurationFile);
      PrintWriter pouts = new PrintWriter(out);
      pouts.printf("CompiledImplementations = \"%s\"\n", CompiledImplementations);
      pouts.printf("ExcludedWords = \"%s\"\n",ExcludedWords);
      pouts.printf("ModificationPolicy = \"%s\"\n", ModificationPolicy);
      pouts.printf("AccessPolicy = \"%s\"\n", AccessPolicy);
      pouts.close();
    } catch (IOException i) {
      i.printStackTrace();
    }
  }
  
  public String getCompiledImplementations() {
    return CompiledImplementations;
  }

  public void setCompiledImplementations(String compiledImplementations) {
    CompiledImplementations = compiledImplementations;
  }

  public String getExcludedWords() {
    return ExcludedWords;
  }

  public void setExcludedWords(String excludedWords) {
    ExcludedWords = excludedWords;
  }

  public String getModificationPolicy() {
    return ModificationPolicy;
  }

  public void setModificationPolicy(String modificationPolicy) {
    ModificationPolicy = modificationPolicy;
  }

  public String getAccessPolicy(){
    return AccessPolicy;
  }
  
  public void setAccessPolicy(String accessPolicy){
  	AccessPolicy = accessPolicy;
  }
}
