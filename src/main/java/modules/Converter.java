/*
 * Empty public class in the modules package, with no fields, constructors or methods.
 */
package modules;

public class Converter{
	
}
