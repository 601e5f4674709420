/*
 * Contract for a unit of work whose execute call reports success as a boolean.
 */
package pdfconvert;

public interface Executable{
    boolean execute();
}
