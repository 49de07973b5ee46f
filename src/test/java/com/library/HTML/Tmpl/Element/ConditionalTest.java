/*
 * Tests the If and Unless template elements. Each is built with a control variable name, given
 * text or nested elements through add, and rendered by parse against a Hashtable scope. A
 * non-empty value shows If and hides Unless, while an empty string or an absent key does the
 * reverse. Nested elements are parsed with the same scope and report their variables.
 */
package com.library.HTML.Tmpl.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import org.junit.Test;

/** If and Unless show their contents by the control variable of the scope. */
public class ConditionalTest {
  private static Element with( Element e ) {
    e.add( "shown" );
    return e;
  }

  private static Hashtable<String, Object> scope( Object value ) {
    Hashtable<String, Object> s = new Hashtable<String, Object>();
    // Hashtable refuses null values, so null stands for a variable left out of the scope.
    if( value != null )
      s.put( "v", value );
    return s;
  }

  @Test
  public void ifAndUnlessFollowTheControlVariable() {
    Element ifE = with( new If( "v" ) ), unlessE = with( new Unless( "v" ) );
    assertEquals( "shown", ifE.parse( scope( "x" ) ) );
    assertEquals( "", unlessE.parse( scope( "x" ) ) );
    assertEquals( "", ifE.parse( scope( "" ) ) );
    assertEquals( "shown", unlessE.parse( scope( "" ) ) );
    assertEquals( "", ifE.parse( scope( null ) ) );
    assertEquals( "shown", unlessE.parse( scope( null ) ) );
  }

  @Test
  public void nestedContentsAreParsedAndTheirVariablesFound() {
    Element outer = new If( "a" ), inner = new Unless( "b" );
    inner.add( "B" );
    outer.add( "A" );
    outer.add( inner );
    Hashtable<String, Object> s = scope( null );
    s.put( "a", "1" );
    assertEquals( "AB", outer.parse( s ) );
    s.put( "b", "1" );
    assertEquals( "A", outer.parse( s ) );
    assertEquals( "conditional", outer.typeOfParam( "b" ) );
    assertTrue( outer.contains( "a" ) );
    assertTrue( !outer.contains( "c" ) );
  }
}
