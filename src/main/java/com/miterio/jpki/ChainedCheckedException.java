/*
 * Checked exception that wraps another exception. At construction it renders the cause's stack
 * trace into a string. It appends that text after a "Root cause:" line whenever its own trace is
 * printed. The cause is kept in its own field and is not passed to Throwable, so Throwable's
 * getCause does not return it.
 */
package com.miterio.jpki;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

public class ChainedCheckedException extends Exception {
  /**
   * Set only by the two cause-taking constructors; toString checks it to decide whose class name
   * to report.
   */
  private Exception cause;
  private String causeTrace;

  protected ChainedCheckedException() {}

  protected ChainedCheckedException(Exception cause) {
    // A null cause throws NullPointerException here. A cause with a null message leaves this
    // exception's message null.
    super(cause.getMessage());
    this.cause = cause;
    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(ostream);
    this.cause.printStackTrace(writer);
    // The flush is needed because PrintWriter buffers its output; without it, ostream could hold
    // an empty or partial trace.
    writer.flush();
    this.causeTrace = ostream.toString();
  }

  protected ChainedCheckedException(Exception cause, String message) {
    super(cause.getMessage() + " (" + message + ")");
    this.cause = cause;
    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(ostream);
    this.cause.printStackTrace(writer);
    writer.flush();
    this.causeTrace = ostream.toString();
  }

  protected ChainedCheckedException(String message) {
    super(message);
  }

  @Override
  public void printStackTrace() {
    printStackTrace(System.err);
  }

  @Override
  public void printStackTrace(PrintStream out) {
    super.printStackTrace(out);
    if (this.causeTrace != null) {
      out.println();
      out.print("Root cause: ");
      out.println(this.causeTrace);
    }
  }

  @Override
  public void printStackTrace(PrintWriter writer) {
    super.printStackTrace(writer);
    if (this.causeTrace != null) {
      writer.println();
      writer.print("Root cause: ");
      writer.println(this.causeTrace);
    }
  }

  @Override
  public final String toString() {
    if (this.cause == null) {
      return super.toString();
    }
    // With a cause, the class name reported is the cause's, not this exception's, followed by this
    // exception's message.
    String ret = this.cause.getClass().getName();
    String msg = super.getLocalizedMessage();
    if (msg != null) {
      ret = ret + ": " + msg;
    }

    return ret;
  }
}
