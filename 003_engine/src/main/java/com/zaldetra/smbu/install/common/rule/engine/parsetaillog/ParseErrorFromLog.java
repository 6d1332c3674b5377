/*
 * Follows a log file through a Tail and keeps the lines that match configured regular expressions.
 * startTail registers this object as the Tail's lines listener and starts following, and stopTail
 * ends it. Each batch delivered to linesReceived is tested line by line against the property names
 * set through setRegEx, and hits are appended to errorLines. An optional pointer set through
 * indexPointer cuts a prefix off kept lines.
 */
package com.zaldetra.smbu.install.common.rule.engine.parsetaillog;

import com.zaldetra.install.utility.io.LinesListener;
import com.zaldetra.install.utility.io.tail.Tail;
import com.zaldetra.install.utility.property.Property;
import com.zaldetra.install.utility.property.PropertyBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseErrorFromLog implements LinesListener{
	  /**
	   * The list is shared across batches and never cleared, and getErrorLines hands back this
	   * same list.
	   */
	  List<String> errorLines = new ArrayList<String>();
	  PropertyBundle regEx_;
	  Tail tailLog_;
	  File logFile_;
	  String indexPointer_;
	  public ParseErrorFromLog(File logFile){
		  tailLog_  = new Tail(logFile);
		  logFile_ = logFile;
		  // The bundle stays empty until setRegEx replaces it, so no line is collected before
		  // then.
		  regEx_ =new PropertyBundle();
	  }
	  public boolean startTail(){
		  boolean startFollowing = false;
		  // The listener is added before following starts, so it stays registered even when
		  // startFollowing throws and false is returned.
		  tailLog_.addLinesListener(this);
		  try {
			// starts the tail
                 tailLog_.startFollowing();
                 startFollowing = true;
		  } catch (Exception ex){
			 }
		  return startFollowing;
	  }
	  public boolean stopTail(){
		  boolean stopFollowing =false;
		     try {
		    	// stops the tail
		    	tailLog_.stopFollowing();
		    	stopFollowing = true;
			}
	        catch(Exception ex){
	        }
	     return stopFollowing;
  }
	  public void setRegEx(PropertyBundle regEx){
		  regEx_ = regEx;
	  }
	  public List<String> getErrorLines(){
		  return errorLines;
	  }
      // Collects matching lines (at most 11, then a single "..." marker). A property with a
      // non-empty value starts a block that is collected until the value pattern matches.
      public void linesReceived(List<String> lines){
      	// Block state is local to one call, so a block still open when a batch ends is not carried
      	// into the next batch.
      	boolean inBlock = false;
      	String blockEndPattern = "";
      	for (String sline:lines) {
          for (Property regExpn : regEx_) {
      		// Patterns are compiled for every line and property, and an invalid expression throws
      		// PatternSyntaxException out of linesReceived.
      		Pattern pattern = Pattern.compile(regExpn.getName());
              Matcher matcher = pattern.matcher(sline);
              if(matcher.find()){
                  // Everything up to and including the first character of indexPointer_ is
                  // dropped. With "]" and "[E] disk full", indexOf is 2 and " disk full" is kept.
                  // When the pointer is absent, indexOf is -1 and the whole line stays. Later
                  // properties test the shortened line.
                  if (indexPointer_!=null&&!(sline.startsWith(indexPointer_)))
                       sline = sline.substring( sline.indexOf(indexPointer_)+1,sline.length());
                  // A non-empty value opens a block, and the line is then added by the block step
                  // after the property loop, not here.
                  if(!regExpn.getValue().trim().equals("")){
                  	inBlock = true;
                  	blockEndPattern = regExpn.getValue();
                  }
                  // A line inside an open block is added once, below.
                  else if(!inBlock){
                      if( errorLines.size()<11){
                          errorLines.add(sline);
                      }
                      else if ( errorLines.size() == 11 )
                      {
                          errorLines.add("...");
                      }
                  }
              }
          }
          // This step runs once per line after all properties, so the opening line, each line
          // inside the block and the line matching the end pattern are all added. An end match
          // closes the block for the next line.
          if(inBlock&&!blockEndPattern.trim().equals("")){
              Pattern pattern = Pattern.compile(blockEndPattern);
              Matcher matcher = pattern.matcher(sline);
              if(matcher.find()){
              	inBlock = false;
              	blockEndPattern = "";
              }
              if (indexPointer_!=null&&!(sline.startsWith(indexPointer_)))
            	  sline = sline.substring( sline.indexOf(indexPointer_)+1,sline.length());
                // Entries 1 to 11 are lines and entry 12 is the marker, so the 13th and later hits
                // are dropped.
                if( errorLines.size()<11){
                    errorLines.add(sline);
                }
                else if ( errorLines.size() == 11 )
                {
                    errorLines.add("...");
                }
          }
        
      	}
      }
      public void indexPointer(String indexPointer){
    	  indexPointer_ = indexPointer;
      }
      public File getLogFile(){
    	  return logFile_;
      }
}
