package com.library.HTML.Tmpl.Element;

/**
 * An Unless element shows its contents only if there is an empty or otherwise
 * evaluates as missing control variable associated with the unless..
 */
public class Unless extends Conditional {
  /**
   * Passes the type code "unless" and the control variable name up to Conditional.
   */
  public Unless( String control_var ) throws IllegalArgumentException {
   super( "unless", control_var );
  }
}
