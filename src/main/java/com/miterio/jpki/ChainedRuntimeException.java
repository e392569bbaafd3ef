/*
 * Unchecked counterpart that captures a wrapped exception's printed stack trace as text at
 * construction and appends it after "Root cause:" whenever this exception's own trace goes to a
 * stream or a writer.
 */
package com.miterio.jpki;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

public class ChainedRuntimeException
  extends RuntimeException
{
  /**
   * Kept outside Throwable's cause slot; only toString reads it, to pick the class name it
   * reports.
   */
  private Exception cause;
  private String causeTrace;

  public ChainedRuntimeException(Exception cause) {
    // cause must not be null. Its getMessage result, possibly null, becomes this exception's
    // message.
    super(cause.getMessage());

    this.cause = cause;
    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(ostream);
    this.cause.printStackTrace(writer);
    // Pushes PrintWriter's buffered text into ostream before conversion, so the saved trace is
    // complete.
    writer.flush();
    this.causeTrace = ostream.toString();
  }

  public ChainedRuntimeException(Exception cause, String message) {
    // Example: cause message "bad length" with message "in header" yields "bad length (in
    // header)".
    super(cause.getMessage() + " (" + message + ")");

    this.cause = cause;
    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(ostream);
    this.cause.printStackTrace(writer);
    writer.flush();
    this.causeTrace = ostream.toString();
  }

  public ChainedRuntimeException(String message) {
    super(message);
  }

  @Override
  public void printStackTrace() {
    // Routes through the PrintStream overload, so the no-argument form also prints the saved
    // root-cause text.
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
  public void printStackTrace(PrintWriter out) {
    super.printStackTrace(out);
    if (this.causeTrace != null) {
      out.println();
      out.print("Root cause: ");
      out.println(this.causeTrace);
    }
  }

  @Override
  public final String toString() {
    if (this.cause == null) {
      return super.toString();
    }
    // An IOException cause with message x makes this read java.io.IOException: x.
    String ret = this.cause.getClass().getName();
    String msg = super.getLocalizedMessage();
    if (msg != null) {
      ret = ret + ": " + msg;
    }

    return ret;
  }
}
