package parser;

/**
 * Eigene Exception für die parser-Klasse
 */
public class ParserException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1154606045128880502L;

	public ParserException(String message) {
		super(message);
	}

}
