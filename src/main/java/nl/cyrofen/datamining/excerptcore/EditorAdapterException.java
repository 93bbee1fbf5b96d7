/*
 * Checked exception for the editor adapter's operations; its three constructors pass nothing, a
 * message or a cause straight to Exception, and it adds no fields of its own.
 */
package nl.cyrofen.datamining.excerptcore;

@SuppressWarnings("serial")
public class EditorAdapterException extends Exception {

	/**
	 * Creates a new editor adapter exception.
	 */
	public EditorAdapterException() {
		super();
	}

	/**
	 * Creates a new editor adapter exception.
	 * 
	 * @param message - exception message
	 */
	public EditorAdapterException(String message) {
		super(message);
	}

	/**
	 * Creates a new editor adapter exception.
	 * 
	 * @param throwable - the cause
	 */
	public EditorAdapterException(Throwable throwable) {
		super(throwable);
	}

}
