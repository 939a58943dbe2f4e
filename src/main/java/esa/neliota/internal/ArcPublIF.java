/*
 * Declares no methods, so it imposes no contract on implementers.
 */
package esa.neliota.internal;

public interface ArcPublIF {

}
