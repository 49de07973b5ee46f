package com.library.HTML.Tmpl.Element;

import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Base of all template elements. Subclasses set type and name, which callers read through the
 * final Type() and Name() accessors.
 */
public abstract class Element {
  protected String type;
  /**
   * Starts as the empty string, so Name() returns null only if a subclass assigns null.
   */
  protected String name = "";

  /**
   * Parses this element using a scope denoted by declarative calculations.  Returns
   * one or more parsed elements.  
   * @param scope use a hash to denote current scope.  Implementations should pick
   * up declarative calculations from here
   * @return a parsed element of this element using the scope of the hash.
   */
  public abstract String parse( Hashtable scope );

  /**
   * Adds an element to this element.  This method is only valid for containers
   * implementations.
   */
  public void add( Element elem ) {
    // Does nothing by default, so adding a child to an element that is not a container is silently
    // ignored.
    return;
  }
  
  /**
   * Adds a text part to the elements contents.  This method is only valid for
   * String substitution elements
   * @param part the text in the surrounding fixed stub
   */
  public void add( String part ) {
    return;
  }

  /**
   *  Does a variable of the specified name exist for this element?
   */
  public boolean contains( String s ) {
    // A null type and a NoSuchElementException both count as "not present", so callers never have
    // to catch the exception.
    try {
      return( typeOfParam( s ) != null );
    }
    catch( NoSuchElementException e ) {
      return false;
    }
  }
  
  /**
   * If the elements contents are replaceable by some name, return the type of 
   * value evaluation needed to do the evaluation, null otherwise.
   * @throws NoSuchElementException if the variable named is not found.
   */
  public abstract String typeOfParam( String var_name ) throws NoSuchElementException ;
  
  /**
   *  Returns the (non-null) type code of this element.  The type
   *  is exposed for scope evaluation so the internal hierarchy of
   *  structuring elements can be avoidded.  Typically this string
   *  is the element name.
   */
  public final String Type() { return type; }

  /**
   * Returns the name of this element.  Not all elements need (or have) a name,
   * such as the empty string substitution.  Most elements do have names since
   * it's far more intuitive.
   */
  public final String Name() { return name; }
  

}
