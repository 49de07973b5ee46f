package com.library.HTML.Tmpl.Element;

/**
 * An If element shows its contents only if there is a non-empty control variable
 * associated with the If.
 */
public class If extends Conditional {
  /**
   * Passes the type code "if" and the control variable name up to Conditional.
   */
  public If( String control_var ) throws IllegalArgumentException {
    super( "if", control_var );
  }
}
