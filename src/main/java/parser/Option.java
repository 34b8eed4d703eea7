package parser;

/**
 * Eine registrierte Option; parse setzt present und value.
 */
public class Option {
	String match;
	boolean hasValue;
	String nameValue;
	String description;
	boolean present;
	String value;

	Option(String match, boolean hasValue, String nameValue, String description) {
		this.match = match;
		this.hasValue = hasValue;
		this.nameValue = nameValue;
		this.description = description;
	}
}
