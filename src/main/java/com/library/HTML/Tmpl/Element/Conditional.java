package com.library.HTML.Tmpl.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A container whose contents show or stay hidden depending on one control variable of the scope:
 * an "if" shows them when the variable is non-empty, an "unless" when it is empty or missing.
 */
public class Conditional extends Element {
  private final List<Object> contents = new ArrayList<Object>();

  /**
   * @param type "if" or "unless"
   * @param control_var the name of the control variable in the scope
   */
  public Conditional( String type, String control_var ) throws IllegalArgumentException {
    if( !"if".equals( type ) && !"unless".equals( type ) )
      throw new IllegalArgumentException( "Unknown conditional type: " + type );
    if( control_var == null || control_var.length() == 0 )
      throw new IllegalArgumentException( "A conditional needs a control variable" );
    this.type = type;
    this.name = control_var;
  }

  public void add( Element elem ) {
    contents.add( elem );
  }

  public void add( String part ) {
    contents.add( part );
  }

  public String parse( Hashtable scope ) {
    if( isEmpty( scope == null ? null : scope.get( name ) ) != "unless".equals( type ) )
      return "";
    StringBuilder out = new StringBuilder();
    for( Object part : contents )
      out.append( part instanceof Element ? ( (Element) part ).parse( scope ) : (String) part );
    return out.toString();
  }

  /**
   * The control variable is evaluated as a conditional; any other name is looked up in the
   * contained elements.
   */
  public String typeOfParam( String var_name ) throws NoSuchElementException {
    if( name.equals( var_name ) )
      return "conditional";
    for( Object part : contents )
      if( part instanceof Element && ( (Element) part ).contains( var_name ) )
        return ( (Element) part ).typeOfParam( var_name );
    throw new NoSuchElementException( var_name );
  }

  private static boolean isEmpty( Object value ) {
    if( value == null )
      return true;
    if( value instanceof Boolean )
      return !( (Boolean) value ).booleanValue();
    if( value instanceof Collection )
      return ( (Collection<?>) value ).isEmpty();
    return value.toString().length() == 0;
  }
}
