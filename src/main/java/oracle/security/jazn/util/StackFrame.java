/*
 * Holds the package, class, method, file and line of one stack frame as strings, and rebuilds such
 * frames from printed stack traces. getCurrentStackFrames prints a new exception into a string,
 * parseStackTrace splits it into lines, and parseStackFrame splits each line into names.
 * lineNumber stays null for native or unknown-source frames, and pkgName stays null for classes
 * without a package.
 */
package oracle.security.jazn.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StackFrame {

  private String className;
  private String pkgName;
  private String methodName;
  private String fileName;
  private String lineNumber;

  public StackFrame(String pkgName,    String className,
             String methodName, String fileName,
             String lineNumber)
  {
    this.pkgName = pkgName;
    this.className = className;
    this.methodName = methodName;
    this.fileName = fileName;
    this.lineNumber = lineNumber;
  }

  public String getPkgName() {
    return pkgName;
  }

  public String getClassName() {
    return className;
  }

  public String getMethodName() {
    return methodName;
  }

  public String getFileName() {
    return fileName;
  }

  public String getLineNumber() {
    return lineNumber;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setMethodName(String methodName) {
    this.methodName = methodName;
  }

  public void setLineNumber(String lineNumber) {
    this.lineNumber = lineNumber;
  }

  public String toString() {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("[StackFrame: ");
    strBuf.append("pkgName=");
    strBuf.append(pkgName);
    strBuf.append(", className=");
    strBuf.append(className);
    strBuf.append(", methodName=");
    strBuf.append(methodName);
    strBuf.append(", fileName=");
    strBuf.append(fileName);
    strBuf.append(", lineNumber=");
    strBuf.append(lineNumber);
    strBuf.append("]");
    return strBuf.toString();
  }

  /*
   * Parses one line of printStackTrace output
   */
  public static StackFrame parseStackFrame(String stackFrame) {

    /*
     * Format: 
     * at <pkgName>.<className>.<methodName>(<fileName>.java:<lineNumber>)
     * at <pkgName>.<className>.<methodName>(Native Method)
     */
    String fileName = null;
    String lineNumber = null;
    String className = null;
    String pkgName = null;
    String methodName = null;
    // Splitting on dots, colons, parentheses and whitespace breaks a frame into names; a line with
    // no tokens makes the first nextToken throw NoSuchElementException.
    StringTokenizer st =
        new StringTokenizer(stackFrame, " ():.\t\n\r\f", false);
    // This gives the leading "at". Drop it
    st.nextToken();
 
    ArrayList tokens = new ArrayList();
    while(st.hasMoreTokens()) 
      tokens.add(st.nextToken());
    
    int sz = tokens.size();
    String last = (String)tokens.get(sz-1);
    // Native and unknown-source frames end in "Native", "Method" or "Unknown", "Source", so names
    // sit one token closer to the end. Example: a, B, m, Native, Method gives method m, class B,
    // package a.
    if (last.equals("Method") || last.equals("Source")) {
      fileName = tokens.get(sz-2)+" "+last;
      methodName = (String)tokens.get(sz-3);
      className  = (String)tokens.get(sz-4);
      // Package tokens are joined again with dots.
      if (sz-4 != 0) pkgName  = (String)tokens.get(0);
      for (int i = 1; i<sz-4; i++) 
        pkgName = pkgName+"."+tokens.get(i);
    } else {
      lineNumber = last;
      fileName = tokens.get(sz-3)+"."+tokens.get(sz-2);
      methodName = (String)tokens.get(sz-4);
      className  = (String)tokens.get(sz-5);
      if (sz-5 != 0) pkgName  = (String)tokens.get(0);
      for (int i = 1; i<sz-5; i++) 
        pkgName = pkgName+"."+tokens.get(i);
    }

    return new StackFrame(pkgName, className, methodName, fileName, lineNumber);

  }

  public static ArrayList parseStackTrace(String printedStackTrace) {
    ArrayList stackTrace = new ArrayList();
    StringTokenizer st =
      new StringTokenizer(printedStackTrace, "\n\r\f");
    // skip the exception line
    st.nextToken();
    while(st.hasMoreTokens()) 
      stackTrace.add(parseStackFrame(st.nextToken()));
    return stackTrace;
  }

  public static ArrayList getCurrentStackFrames() {
    try {
      // The exception is created here, so the first parsed frame is this method itself; any
      // exception while parsing makes the method return null.
      Exception e = new Exception();
      StringWriter strWriter = new StringWriter();
      PrintWriter prnWriter = new PrintWriter(strWriter);
      e.printStackTrace(prnWriter);
      return StackFrame.parseStackTrace(strWriter.toString());
    } catch (Exception parsingException) {
      return null;
    }
  }

}
